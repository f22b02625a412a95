/*
 * Adds fixed client, device and auth headers to every outgoing request before passing it on. It
 * reads the app context from MyApplication, device ids from DeviceIdManager and the token from
 * MMKVUtils on each call.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.solvorix.claw.MyApplication;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.utils.DeviceIdManager;
import com.solvorix.claw.utils.UserAgentUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Rebuilding without any changes yields the same URL.
        HttpUrl httpUrl = original.url().newBuilder()
                .build();

        // addHeader appends rather than replaces, so a header the request already carries is sent
        // twice. The token is read per request, so a newly stored token applies from the next call
        // on.
        Request request = original.newBuilder()
                .url(httpUrl)
                .addHeader("Content-type","application/json,application/x-www-form-urlencoded")
                .addHeader("Accept","application/json,text/event-stream")
                .addHeader("channel","xiaomi")
                .addHeader("User-Agent",UserAgentUtils.getUserAgent(MyApplication.getContext()))
                .addHeader("Connection","keep-alive")
                .addHeader("imei", DeviceIdManager.getImeiOrEmpty(MyApplication.getContext()))
                .addHeader("androidId", DeviceIdManager.getAndroidId(MyApplication.getContext()))
                .addHeader("appVersion", AppUtils.getAppVersionName())
                .addHeader("platform","android")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("phoneBrand", Build.BRAND)
                .addHeader("Authorization","Bearer "+ MMKVUtils.get(BaseConstants.TOKEN,"",false))
                .build();

        return chain.proceed(request);
    }
}
