package com.solvorix.claw.net;

import com.solvorix.claw.base.retrofitwithrxjava.net.BaseResponseBean;
import com.solvorix.claw.chat.bean.ChatHistoryListBean;
import com.solvorix.claw.chat.bean.ChatModelListBean;
import com.solvorix.claw.chat.bean.UserInfoBeans;
import com.solvorix.claw.login.bean.LoginResultBean;
import com.solvorix.claw.user.bean.UserIntegralRecordBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 描述：retrofit接口
 **/
public interface InterfaceService {

    //获取登录验证码
    @POST("userInfo/sendLoginSmsCode")
    Observable<BaseResponseBean<String>> sendLoginSmsCode(@Body RequestBody body);

    //登录
    @POST("userInfo/login")
    Observable<BaseResponseBean<LoginResultBean>> login(@Body RequestBody body);
    //app 启动事件上报
    @POST("userInfo/startApp")
    Observable<BaseResponseBean<Object>> startApp(@Body RequestBody body);
    //获取用户信息
    @GET("userInfo/getUserProfileInfo")
    Observable<BaseResponseBean<UserInfoBeans>> getUserProfile();
    //更新用户昵称
    @POST("userInfo/updateNickname")
    Observable<BaseResponseBean<Object>> updateNickname(@Body RequestBody body);
    //注销账号
    @POST("userInfo/deleteAccount")
    Observable<BaseResponseBean<Object>> deleteAccount();
    //获取模型列表
    @GET("openai/model/list")
    Observable<BaseResponseBean<ArrayList<ChatModelListBean>>> modelList();
    //获取会话列表数据
    @GET("coworkRelay/listAllSessions")
    Observable<BaseResponseBean<ArrayList<ChatHistoryListBean>>> listAllSessions();
    //获取PC在线状态
    @GET("coworkRelay/pcOnline")
    Observable<BaseResponseBean<Boolean>> pcOnline();

    //发送聊天消息
    @POST("coworkRelay/sendMessage")
    Observable<BaseResponseBean<String>> sendMessage(@Body RequestBody body);
    //删除聊天会话
    @POST("coworkRelay/deleteSessions")
    Observable<BaseResponseBean<Object>> deleteSessions(@Body RequestBody body);
    //查询积分流水列表
    @GET("point/page")
    Observable<BaseResponseBean<UserIntegralRecordBean>> getUserIntegralRecord(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    //查询积分流水列表
    @GET("point/page")
    Observable<BaseResponseBean<UserIntegralRecordBean>> getUserIntegralRecord(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("changeType") int changeType);
    //提交用户反馈
    @POST("feedback/submit")
    Observable<BaseResponseBean<Object>> submitSuggestion(@Body RequestBody body);
    //文件上传 List
    @Multipart
    @POST("api/attachment/upload?type=funape")
    Observable<BaseResponseBean<List<String>>> uploaderList(@Part List<MultipartBody.Part> files);
}
