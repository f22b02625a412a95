/*
 * Observer that splits request results into two callbacks. BaseResponseBean values with a code
 * other than 200, and all stream errors, become onFail with a message for display. Everything else
 * reaches onSuccess. Each Disposable goes into the given CompositeDisposable, so its owner can
 * cancel pending requests together.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

import android.text.TextUtils;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 统一处理返回体：code 200 走 onSuccess，其余 code 与网络异常走 onFail(可读的提示)
 */
public abstract class RxSubscribe<T> implements Observer<T> {

    private final CompositeDisposable disposables;

    public RxSubscribe(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // A null container is allowed; the subscription is then not tracked.
        if (disposables != null) {
            disposables.add(d);
        }
    }

    @Override
    public void onNext(T t) {
        // Values that are not BaseResponseBean skip the code check and go straight to onSuccess.
        if (t instanceof BaseResponseBean && ((BaseResponseBean<?>) t).getCode() != BaseResponseBean.SUCCESS) {
            BaseResponseBean<?> bean = (BaseResponseBean<?>) t;
            // With an empty msg and code 401, the text is 请求失败(401).
            onFail(TextUtils.isEmpty(bean.getMsg()) ? "请求失败(" + bean.getCode() + ")" : bean.getMsg());
        } else {
            onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        onFail(readableMessage(e));
    }

    @Override
    public void onComplete() {
    }

    private static String readableMessage(Throwable e) {
        // SocketTimeoutException is itself an IOException, so it must be tested before the generic
        // IOException branch.
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof HttpException) {
            return "服务器异常(" + ((HttpException) e).code() + ")";
        }
        if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        if (e instanceof IOException) {
            return "网络连接失败，请检查网络";
        }
        // Anything else uses the exception's own message, or a generic text when it has none.
        return TextUtils.isEmpty(e.getMessage()) ? "请求失败" : e.getMessage();
    }

    protected abstract void onSuccess(T data);

    protected abstract void onFail(String errorMsg);
}
