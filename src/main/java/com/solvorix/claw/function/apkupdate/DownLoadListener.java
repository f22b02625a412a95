package com.solvorix.claw.function.apkupdate;

/**
 * 下载过程回调，方便接口调用方根据业务逻辑做响应的逻辑处理
 */
public interface DownLoadListener {

    /**
     * 下载开始
     */
    void onStartDownload();

    /**
     * 下载过程中的回调
     *
     * @param progress 下载进度
     */
    void onProgress(int progress);

    /**
     * 下载完成
     */
    void onFinishDownload();

    /**
     * 下载失败
     */
    void onFail(String errorInfo);
}
