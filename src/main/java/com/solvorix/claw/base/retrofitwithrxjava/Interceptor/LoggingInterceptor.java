/*
 * Application OkHttp interceptor that removes an isHasDes flag from JSON request bodies and
 * buffers every response body so it can be read again downstream. intercept reads non-form-data
 * bodies as text, and it rebuilds the request from the flag-free JSON only when the text parses as
 * a JSON object holding the flag. The private helpers turn headers, request bodies and long
 * responses into log text, decrypting a params field with DesHelper and splitting responses into
 * 3000-character parts.
 */
package com.solvorix.claw.base.retrofitwithrxjava.Interceptor;

import com.solvorix.claw.base.retrofitwithrxjava.net.DesHelper;
import com.solvorix.claw.base.retrofitwithrxjava.net.RequestBodyProvider;

import java.io.IOException;

import net.sf.json.JSONObject;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.apache.commons.lang.StringUtils;

public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "OkHttp==>";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The check below also admits bodies with no content type, so those are read as text too;
        // only a form-data subtype is skipped.
        RequestBody requestBody = request.body();

        // 检查 Content-Type，跳过文件上传
        if (requestBody != null && (requestBody.contentType() == null
                || !"form-data".equalsIgnoreCase(requestBody.contentType().subtype()))) {

            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            String requestBodyString = buffer.readUtf8();

            if (StringUtils.isNotEmpty(requestBodyString)) {
                try {
                    // fromObject throws on text that is not a JSON object, and the catch then
                    // leaves the request unchanged.
                    JSONObject jsonObject = JSONObject.fromObject(requestBodyString);
                    if (jsonObject.containsKey("isHasDes")) {
                        jsonObject.remove("isHasDes");
                        // jsonObject's static type is JSONObject, so the Object overload is chosen
                        // and the map is serialized again with Gson.
                        RequestBody newRequestBody = RequestBodyProvider.createRequestBody(jsonObject);
                        // post() makes the rebuilt request a POST carrying the new body, whatever
                        // method it had before.
                        request = request.newBuilder().post(newRequestBody).build();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        long startTime = System.nanoTime();
        Response response = chain.proceed(request);
        // The body is consumed by string() below, which reads it fully into memory and closes it,
        // so it cannot be handed on as is.
        ResponseBody responseBody = response.body();

        // 读取响应内容
        String responseBodyString = responseBody.string();

        // 创建新的 ResponseBody 以免干扰正常处理
        ResponseBody newResponseBody = ResponseBody.create(responseBody.contentType(), responseBodyString.getBytes());

        // Returning a body rebuilt from the same bytes leaves the response readable for the
        // converters further down the chain.
        return response.newBuilder()
                .body(newResponseBody)
                .build();
    }

    /**
     * Joins the entries with no separator between them; for example, headers a=1 and b with an
     * empty value give "[a:1b:", then the fixed text below, then "]".
     */
    private String logHeader(Headers headers) {
        StringBuilder logHeader = new StringBuilder("[");
        for (int i = 0; i < headers.size(); i++) {
            String value = "\u2588\u2588";
            if (!headers.value(i).isEmpty()) {
                value = headers.value(i);
            }
            logHeader.append(headers.name(i)).append(":").append(value);
        }
        logHeader.append("]");
        return logHeader.toString();
    }

    /**
     * File uploads by media type and multipart/form-data get a label, bodies over 1 MiB get their
     * size, and JSON holding params is shown decrypted when isHasDes is true. Every failure, such
     * as non-JSON text, is caught and reported as a label.
     */
    private String logRequestBody(boolean isHasDes, RequestBody requestBody) {
        if (requestBody == null) {
            return "";
        }

        try {
            // 1. 检查请求内容类型，跳过文件上传
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                String type = contentType.type();
                String subtype = contentType.subtype();

                // 跳过文件上传请求
                if ("image".equals(type) || "video".equals(type) || "audio".equals(type)) {
                    return "[File Upload: " + contentType + "]";
                }

                // 跳过multipart/form-data请求（通常包含文件）
                if ("multipart".equals(type) && "form-data".equals(subtype)) {
                    return "[Multipart Form Data]";
                }
            }

            // 2. 检查请求体大小，避免过大的请求
            long contentLength = requestBody.contentLength();
            // contentLength is -1 when the size is unknown, which passes this check, so bodies of
            // unknown size are read in full.
            if (contentLength > 1024 * 1024) { // 大于1MB则跳过
                return "[Request Body Too Large: " + contentLength + " bytes]";
            }

            // 3. 安全地读取请求体
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            String requestBodyString = buffer.readUtf8();

            // 4. 处理JSON请求
            if (StringUtils.isNotEmpty(requestBodyString)) {
                JSONObject jsonObject = JSONObject.fromObject(requestBodyString);
                if (isHasDes && jsonObject.containsKey("params")) {
                    // A params value that is not a String fails the cast and ends up in the catch
                    // below.
                    requestBodyString = DesHelper.decode((String) jsonObject.get("params"));
                }
            }

            return requestBodyString;
        } catch (Exception e) {
            e.printStackTrace();
            return "[Error reading request body: " + e.getMessage() + "]";
        }
    }

    /**
     * 分段记录长响应内容到日志
     *
     * @param responseBodyString 完整的响应内容
     * @return 处理后的响应内容，可直接用于日志记录
     */
    private String formatResponseForLog(String responseBodyString) {
        if (responseBodyString == null) {
            return "";
        }

        // 单段长度限制
        final int maxSegmentLength = 3000;
        int totalLength = responseBodyString.length();

        // 如果内容不长，直接返回
        if (totalLength <= maxSegmentLength) {
            return responseBodyString;
        }

        // 分段处理长内容
        StringBuilder segmentedBuilder = new StringBuilder();
        // This is a ceiling division: 7000 characters give (7000 + 2999) / 3000 = 3 parts,
        // covering 0–3000, 3000–6000 and 6000–7000.
        int numberOfSegments = (totalLength + maxSegmentLength - 1) / maxSegmentLength;

        for (int i = 0; i < numberOfSegments; i++) {
            int start = i * maxSegmentLength;
            int end = Math.min(start + maxSegmentLength, totalLength);
            String segment = responseBodyString.substring(start, end);

            segmentedBuilder.append("[Response part ")
                    .append(i + 1)
                    .append("/")
                    .append(numberOfSegments)
                    .append("]\n")
                    .append(segment)
                    .append("\n");
        }

        return segmentedBuilder.toString();
    }
}
