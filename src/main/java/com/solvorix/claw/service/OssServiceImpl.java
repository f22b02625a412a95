/*
 * Implements the upload service exposed to ARouter under its route path. init needs no setup.
 * uploadFiles sends the local file paths through UsersNet.uploaderList, applies RxHelper's
 * scheduler switch and subscribes with an RxSubscribe tied to the caller's CompositeDisposable.
 * The response's data list goes to callBack.onSuccess, and the error message goes to
 * callBack.onFail.
 */
package com.solvorix.claw.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solvorix.claw.base.retrofitwithrxjava.net.BaseResponseBean;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxHelper;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxSubscribe;
import com.solvorix.claw.net.UsersNet;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

@Route(path = "/user/OssServiceImpl")
public class OssServiceImpl implements IOssService {

    @Override
    public void init(Context context) {
        //无需准备：上传经 UsersNet 的接口完成
    }

    @Override
    public void uploadFiles(CompositeDisposable disposables, List<String> filePaths, ICallBack callBack) {
        UsersNet.uploaderList(filePaths)
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<List<String>>>(disposables) {
                    @Override
                    protected void onSuccess(BaseResponseBean<List<String>> bean) {
                        // callBack must be non-null, because both branches call it
                        // unconditionally.
                        callBack.onSuccess(bean.getData());
                    }

                    @Override
                    protected void onFail(String errorMsg) {
                        callBack.onFail(errorMsg);
                    }
                });
    }
}
