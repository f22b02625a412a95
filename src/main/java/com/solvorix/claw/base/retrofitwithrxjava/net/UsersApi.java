/*
 * Both methods pass Env.getDomain() to Api.getInstanceWithBaseUrl, so business and upload services
 * are built against the same base address.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

/**
 * 业务接口实例：经 Api/ApiManager 按域名缓存
 */
public class UsersApi {

    public static <T> T getInstance(Class<T> service) {
        return Api.getInstanceWithBaseUrl(service, Env.getDomain());
    }

    //文件上传接口（api/attachment/upload）与业务接口同在 Env.getDomain() 下
    public static <T> T getFileInstance(Class<T> service) {
        return Api.getInstanceWithBaseUrl(service, Env.getDomain());
    }
}
