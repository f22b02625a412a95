/*
 * Static entry points over the Retrofit InterfaceService. Each method obtains a service from
 * UsersApi and returns the endpoint's Observable. Methods that take a HashMap first convert it to
 * a RequestBody with RequestBodyProvider. Most calls use UsersApi.getInstance, while both
 * uploaderList overloads build multipart parts themselves and go through UsersApi.getFileInstance.
 * Scheduler composition, subscription and result handling are left to callers such as
 * LoginPresenter.
 */
package com.solvorix.claw.net;

import com.solvorix.claw.base.retrofitwithrxjava.net.BaseResponseBean;
import com.solvorix.claw.base.retrofitwithrxjava.net.RequestBodyProvider;
import com.solvorix.claw.base.retrofitwithrxjava.net.UsersApi;
import com.solvorix.claw.chat.bean.ChatHistoryListBean;
import com.solvorix.claw.chat.bean.ChatModelListBean;
import com.solvorix.claw.chat.bean.UserInfoBeans;
import com.solvorix.claw.login.bean.LoginResultBean;
import com.solvorix.claw.user.bean.UserIntegralRecordBean;
import com.solvorix.claw.utils.ContextUtilsNew;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UsersNet {
    //获取登录验证码
    public static Observable<BaseResponseBean<String>> sendLoginSmsCode(HashMap<String, Object> data) {
        RequestBody body = RequestBodyProvider.createRequestBody(data);
        return UsersApi.getInstance(InterfaceService.class).sendLoginSmsCode(body);
    }
    public static Observable<BaseResponseBean<LoginResultBean>> login(HashMap<String, Object> data) {
        RequestBody body = RequestBodyProvider.createRequestBody(data);
        return UsersApi.getInstance(InterfaceService.class).login(body);
    }

    public static Observable<BaseResponseBean<Object>> startApp(HashMap<String, Object> data) {
        RequestBody body = RequestBodyProvider.createRequestBody(data);
        return UsersApi.getInstance(InterfaceService.class).startApp(body);
    }

    /**
     * Parameterless GET calls need no body and go straight to the service.
     */
    public static Observable<BaseResponseBean<UserInfoBeans>> getUserProfile() {
        return UsersApi.getInstance(InterfaceService.class).getUserProfile();
    }

    public static Observable<BaseResponseBean<Object>> updateNickname(HashMap<String, Object> data) {
        RequestBody body = RequestBodyProvider.createRequestBody(data);
        return UsersApi.getInstance(InterfaceService.class).updateNickname(body);
    }

    public static Observable<BaseResponseBean<Object>> deleteAccount() {
        return UsersApi.getInstance(InterfaceService.class).deleteAccount();
    }

    public static Observable<BaseResponseBean<ArrayList<ChatModelListBean>>> modelList() {
        return UsersApi.getInstance(InterfaceService.class).modelList();
    }

    public static Observable<BaseResponseBean<ArrayList<ChatHistoryListBean>>> listAllSessions() {
        return UsersApi.getInstance(InterfaceService.class).listAllSessions();
    }

    public static Observable<BaseResponseBean<Boolean>> pcOnline() {
        return UsersApi.getInstance(InterfaceService.class).pcOnline();
    }

    public static Observable<BaseResponseBean<String>> sendMessage(HashMap<String, Object> data) {
        RequestBody body = RequestBodyProvider.createRequestBody(data);
        return UsersApi.getInstance(InterfaceService.class).sendMessage(body);
    }

    public static Observable<BaseResponseBean<Object>> deleteSessions(HashMap<String, Object> data) {
        RequestBody body = RequestBodyProvider.createRequestBody(data);
        return UsersApi.getInstance(InterfaceService.class).deleteSessions(body);
    }

    /**
     * Both overloads hit the same point/page endpoint. This one sends only pageNum and pageSize as
     * query parameters and leaves changeType out of the URL entirely.
     */
    public static Observable<BaseResponseBean<UserIntegralRecordBean>> getUserIntegralRecord(int pageNum, int pageSize) {
        return UsersApi.getInstance(InterfaceService.class).getUserIntegralRecord(pageNum, pageSize);
    }
    /**
     * Same request with changeType added as a third query parameter.
     */
    public static Observable<BaseResponseBean<UserIntegralRecordBean>> getUserIntegralRecord(int pageNum, int pageSize,int changeType) {
        return UsersApi.getInstance(InterfaceService.class).getUserIntegralRecord(pageNum, pageSize,changeType);
    }
    public static Observable<BaseResponseBean<Object>> submitSuggestion(HashMap<String, Object> data) {
        RequestBody body = RequestBodyProvider.createRequestBody(data);
        return UsersApi.getInstance(InterfaceService.class).submitSuggestion(body);
    }
    /**
     * Adds one form field named file for each path and uses the path itself as the part's
     * filename, so three paths yield three file fields in one request.
     */
    public static Observable<BaseResponseBean<List<String>>> uploaderList(List<String> filePaths) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (filePaths!=null && filePaths.size() > 0) {
            for (String path : filePaths) {
                // Each body is tied to the file on disk, and OkHttp reads it when the request is
                // written. Every file is labelled multipart/form-data rather than with its own
                // content type.
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(path));
                builder.addFormDataPart("file", path, requestFile);
            }
        }
        // Only the parts are passed on, and the service method's @Multipart annotation assembles
        // the form around them.
        List<MultipartBody.Part> parts = builder.build().parts();
        return UsersApi.getFileInstance(InterfaceService.class).uploaderList(parts);
    }
    /**
     * Saves the bytes as idcard.jpeg in the updateVersion folder of the app's external files
     * directory, overwriting any earlier copy. It then uploads the same bytes from memory. The
     * saved file's path is used only as the part's filename.
     */
    public static Observable<BaseResponseBean<List<String>>> uploaderList(byte[] array) {
        // Starts empty, so if saving fails before the path is built, the upload still goes ahead
        // with an empty filename.
        String filePath = "";
        FileOutputStream outputStream = null;
        try {
            File cacheDir = ContextUtilsNew.getContext().getExternalFilesDir(File.separator + "updateVersion" + File.separator);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            filePath = cacheDir.getAbsolutePath() + File.separator + "idcard.jpeg";
            File outputFile = new File(filePath);
            outputStream = new FileOutputStream(outputFile);
            outputStream.write(array, 0, array.length);
            outputStream.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether or not the write succeeded. A close
            // error is likewise only logged.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file part is added only when bytes were given.
        if (array!=null) {
            // The part body comes from the in-memory array, not from the file written above.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), array);
            builder.addFormDataPart("file", filePath, requestFile);
        }
        List<MultipartBody.Part> parts = builder.build().parts();
        // Like the list overload, this upload goes through getFileInstance rather than
        // getInstance.
        return UsersApi.getFileInstance(InterfaceService.class).uploaderList(parts);
    }
}
