/*
 * Retrofit call that fetches a file by absolute URL; @Streaming leaves the body unbuffered so the
 * caller reads it as it arrives.
 */
package com.solvorix.claw.service;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CommonService {

    //按完整地址下载文件，边下边读
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
