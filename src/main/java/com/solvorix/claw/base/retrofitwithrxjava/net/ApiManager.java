/*
 * Builds Retrofit services that share one OkHttpClient and keeps up to 10 of them in an LRUCache
 * keyed by service class and base URL. Each service uses Gson for bodies and RxJava2 for call
 * types. Every call passes through LoggingInterceptor and then HeaderInterceptor.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

import com.solvorix.claw.base.retrofitwithrxjava.Interceptor.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/*
 *  使用LRUCache结合缓存不同url的ApiService(api接口的集合)
 */
public class ApiManager {
    private static final LRUCache lruCache = new LRUCache(10);

    //连接超时时间
    private static final int CONNECT_TIME_OUT_SECONDS = 300;
    //读取超时时间
    private static final int READ_TIME_OUT_SECONDS = 300;

    /**
     * Application interceptors run in the order they are added, so LoggingInterceptor sees each
     * request before HeaderInterceptor attaches its headers.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIME_OUT_SECONDS, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(new LoggingInterceptor())
            .addInterceptor(new HeaderInterceptor())
            .build();

    public static <T> T getServiceWithBaseUrl(Class<T> service, String baseUrl) {
        // The key is the class name with the base URL appended directly, so the same interface on
        // two base URLs caches two separate services.
        String serviceName=service.getName()+baseUrl;
        if (lruCache.contains(serviceName)) {
            return (T) lruCache.get(serviceName);
        } else {
            T apiService = createServiceWithBaseUrl(service, baseUrl);
            lruCache.put(serviceName, apiService);
            return apiService;
        }
    }

    public static void clearApiServiceMap() {
        lruCache.clear();
    }

    private static <T> T createServiceWithBaseUrl(final Class<T> service, String baseUrl) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Retrofit rejects a base URL it cannot parse, and a base URL with path segments must end
        // in a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        return retrofit.create(service);
    }
}
