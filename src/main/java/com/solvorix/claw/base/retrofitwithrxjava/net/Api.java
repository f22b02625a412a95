/*
 * Static entry point that hands service lookup by base URL to ApiManager's cache.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

/**
 * 作用：根据service与baseUrl，缓存相应的service
 */
public class Api {
    public static <T> T getInstanceWithBaseUrl(Class<T> service, String baseUrl) {
        return ApiManager.getServiceWithBaseUrl(service, baseUrl);
    }
}
