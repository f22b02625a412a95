package com.solvorix.claw.base.retrofitwithrxjava.net;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Supplies a transformer, applied with compose, that subscribes upstream on the io scheduler and
 * delivers results on the Android main thread.
 */
public class RxHelper {

    /**
     * 在 io 线程请求，在主线程回调结果
     */
    public static <T> ObservableTransformer<T, T> switchSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
