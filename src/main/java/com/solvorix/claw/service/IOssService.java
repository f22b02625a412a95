package com.solvorix.claw.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * 文件上传服务，经 ARouter "/user/OssServiceImpl" 获取
 */
public interface IOssService extends IProvider {

    //成功时回调上传后的地址列表 List<String>
    void uploadFiles(CompositeDisposable disposables, List<String> filePaths, ICallBack callBack);
}
