/*
 * Builds OkHttp request bodies from strings or from Gson-serialized objects, typed either as UTF-8
 * JSON or as octet-stream.
 */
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
        return RequestBody.Companion.create(jsonString, contentType);
    }

    public static RequestBody createStreamRequestBody(String jsonString) {
        // The string is still encoded as UTF-8 text; only the declared type differs.
        MediaType contentType = MediaType.Companion.parse("application/octet-stream");
        return RequestBody.Companion.create(jsonString, contentType);
    }

    /**
     * A String argument picks the String overload instead, so it is sent as is rather than quoted
     * again by Gson.
     */
    public static RequestBody createRequestBody(Object object) {
        return createRequestBody(convertToJsonStr(object));
    }

    public static RequestBody createStreamRequestBody(Object object) {
        return createStreamRequestBody(convertToJsonStr(object));
    }
    // 使用Gson将对象转jsonStr
    private static String convertToJsonStr(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }
}
