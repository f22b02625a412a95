/*
 * Wraps each response body that has one, so that reading it reports download progress as a whole
 * percentage. ProgressResponseBody delegates type and length to the original body and lazily
 * builds one forwarding source that counts the bytes read. Callbacks therefore run on whichever
 * thread reads the body, and only as the body is consumed.
 */
package com.solvorix.claw.function.apkupdate;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载进度：读取响应体时按百分比回调 DownLoadListener.onProgress
 */
public class DownLoadInterceptor implements Interceptor {

    private final DownLoadListener listener;

    public DownLoadInterceptor(DownLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(body, listener)).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownLoadListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownLoadListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Cached so that repeated source() calls share one byte counter.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;
                    private int lastPercent = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long count = super.read(sink, byteCount);
                        long total = contentLength();
                        if (count != -1) {
                            read += count;
                        }
                        // An unknown (-1) or zero length gives no progress at all, which also
                        // keeps the division below from dividing by zero.
                        if (total > 0 && listener != null) {
                            // Example: with a 2,000,000 byte body, reading 30,000 bytes gives 1
                            // and fires onProgress(1) once. A read ending at 39,999 bytes still
                            // gives 1 and is skipped, as is the -1 end-of-stream read.
                            int percent = (int) (read * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                listener.onProgress(percent);
                            }
                        }
                        return count;
                    }
                });
            }
            return source;
        }
    }
}
