/*
 * Performs a file download with Retrofit over an OkHttp client and streams the body to disk. The
 * constructor hands the listener both to the client's interceptor and to its own field. download
 * reports start, then runs the request on an IO thread, writes the stream on a computation thread
 * and delivers the result to the caller's observer on the main thread.
 */
package com.solvorix.claw.function.apkupdate;

import com.solvorix.claw.service.CommonService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownLoadUtils {

    /**
     * Seconds; applied only to the connect phase.
     */
    private static final int DEFAULT_TIMEOUT = 15;
    /**
     * 51200 bytes, that is 50 KiB per read.
     */
    private static final int BUFFER_SIZE = 51200;
    private final Retrofit retrofit;
    private final DownLoadListener mDownLoadListener;

    public DownLoadUtils(String baseUrl, DownLoadListener downLoadListener) {
        mDownLoadListener = downLoadListener;
        // okHttp的配置
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new DownLoadInterceptor(downLoadListener))
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // 创建Retrofit
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 文件下载调用
     */
    public void download(String url, final String filePath, Observer<Object> subscriber) {
        // Called on the caller's thread before the request is made, so it runs before any network
        // work.
        mDownLoadListener.onStartDownload();
        // 获取下载service
        CommonService commonService = retrofit.create(CommonService.class);
        commonService.downloadFile(url)
                .subscribeOn(Schedulers.io()) //请求网络 在调度者的io线程
                .unsubscribeOn(Schedulers.io()) //取消订阅 在调度者的io线程
                .map(responseBody -> responseBody.byteStream())
                .observeOn(Schedulers.computation()) //子线程处理 在调度者的computation线程
                .doOnNext(inputStream -> writeFile(inputStream, filePath))
                .observeOn(AndroidSchedulers.mainThread())   //在主线程中更新ui
                .subscribe(subscriber);
    }

    /**
     * 写入文件
     *
     * @param inputStream inputStream
     * @param path        文件路径
     * @throws IOException 写入失败：交给订阅者的 onError，报告失败，不再走完成与安装
     */
    private void writeFile(InputStream inputStream, String path) throws IOException {
        File file = new File(path);
        // Removes any earlier download at this path before writing afresh.
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int nRead;
            // read returns -1 at end of stream; only the nRead bytes actually filled are written,
            // e.g. 1200 on a short final read.
            while ((nRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, nRead);
            }
        } finally {
            // 关闭输入流时的异常忽略
            try {
                // Closed here in all cases, including after a failed write; a close failure is
                // swallowed so it cannot replace the write's exception.
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
