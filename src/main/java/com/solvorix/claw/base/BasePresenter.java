/*
 * Base presenter that holds its view through a weak reference and gathers RxJava subscriptions
 * into one container. attachView must come first, because it installs the view and a fresh
 * container, disposing any earlier one. As a lifecycle observer, onDestroy disposes the container
 * and forgets the view, after which getView returns null.
 */
package com.solvorix.claw.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.solvorix.claw.base.utils.LogUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends IBaseView> implements DefaultLifecycleObserver {
    public CompositeDisposable mSubscriptionList;
    public WeakReference<V> mViewRef;

    public BasePresenter() {
    }

    public void attachView(V view) {
        mViewRef = new WeakReference<>(view);
        if (mSubscriptionList != null) {
            mSubscriptionList.dispose();
        }
        //实例化
        mSubscriptionList = new CompositeDisposable();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);

        if (mSubscriptionList != null) {
            mSubscriptionList.dispose();
        }

        if (mViewRef != null) {
            mViewRef = null;
            LogUtils.e("view被回收了" + owner.getClass().getSimpleName());
        }
    }

    /**
     * 将Disposable添加到CompositeDisposable中
     * 统一管理
     */
    protected void addSubscription(Disposable disposable) {
        // With no container the subscription could not be tracked, so it is disposed at once.
        // After onDestroy the container is disposed but not null, and RxJava then disposes
        // anything added to it.
        if (mSubscriptionList == null) {
            LogUtils.w("BasePresenter: mSubscriptionList is null. Cannot add subscription. Ensure attachView is called.");
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            return;
        }
        mSubscriptionList.add(disposable);
    }

    /**
     * Returns null before attachView, after onDestroy, or once the view has been
     * garbage-collected.
     */
    public V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    protected void start(Context context) {

    }
}
