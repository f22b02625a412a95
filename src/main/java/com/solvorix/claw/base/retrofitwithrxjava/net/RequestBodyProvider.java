package com.solvorix.claw.base.retrofitwithrxjava.net;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 作用：封装okhttp的RequestBody的工具类
 */
public class RequestBodyProvider {

    public static RequestBody createRequestBody(String jsonString) {
        MediaType contentType = MediaType.Companion.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.Companion.create(jsonString, contentType);
        return body;
    }

    public static RequestBody createSteamRequestBody(String jsonString) {
        MediaType contentType = MediaType.Companion.parse("application/octet-stream");
        RequestBody body = RequestBody.Companion.create(jsonString, contentType);
        return body;
    }

    public static RequestBody createRequestBody(Object object) {
        return createRequestBody(convertToJsonStr(object));
    }

    public static RequestBody createStreamRequestBody(Object object) {
        return createSteamRequestBody(convertToJsonStr(object));
    }
    // 使用Gson将对象转jsonStr
    private static String convertToJsonStr(Object object) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(object);
        return jsonStr;
    }
}
