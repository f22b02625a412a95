/*
 * Sends chat-screen requests through UsersNet and hands each result to the attached IAiChatView.
 * Each UsersNet request follows the same path: the observable goes through
 * RxHelper.switchSchedulers() and is subscribed with an RxSubscribe that is given
 * mSubscriptionList. Its onSuccess passes the response data to a matching view method, and its
 * onFail reports the error message. Most failures go to onLoadError, while session listing and
 * session deletion have their own failure callbacks. File uploads take a separate route, through
 * an IOssService looked up with ARouter.
 */
package com.solvorix.claw.chat.presenter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.solvorix.claw.base.BasePresenter;
import com.solvorix.claw.base.retrofitwithrxjava.net.BaseResponseBean;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxHelper;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxSubscribe;
import com.solvorix.claw.chat.bean.ChatHistoryListBean;
import com.solvorix.claw.chat.bean.ChatModelListBean;
import com.solvorix.claw.chat.bean.UserInfoBeans;
import com.solvorix.claw.chat.viewmodel.IAiChatView;
import com.solvorix.claw.net.UsersNet;
import com.solvorix.claw.service.ICallBack;
import com.solvorix.claw.service.IOssService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AiChatPresenter extends BasePresenter<IAiChatView> {

    public void getUserProfile() {
        // bean.getData() is passed on without a check, so the view receives whatever the response
        // carried.
        UsersNet.getUserProfile().compose(RxHelper.switchSchedulers()).subscribe(new RxSubscribe<BaseResponseBean<UserInfoBeans>>(mSubscriptionList) {
            @Override
            protected void onSuccess(BaseResponseBean<UserInfoBeans> bean) {
                getView().getUserProfile(bean.getData());
            }

            @Override
            protected void onFail(String errorMsg) {
                getView().onLoadError(errorMsg);
            }
        });
    }

    public void modelList() {
        UsersNet.modelList()
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<ArrayList<ChatModelListBean>>>(mSubscriptionList) {
                    @Override
                    protected void onSuccess(BaseResponseBean<ArrayList<ChatModelListBean>> bean) {
                        getView().modelList(bean.getData());
                    }

                    @Override
                    protected void onFail(String errorMsg) {
                        getView().onLoadError(errorMsg);
                    }
                });
    }

    /**
     * A failure here goes to onListAllSessionsFail rather than onLoadError.
     */
    public void listAllSessions() {
        UsersNet.listAllSessions()
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<ArrayList<ChatHistoryListBean>>>(mSubscriptionList) {
                    @Override
                    protected void onSuccess(BaseResponseBean<ArrayList<ChatHistoryListBean>> bean) {
                        getView().listAllSessions(bean.getData());
                    }

                    @Override
                    protected void onFail(String errorMsg) {
                        getView().onListAllSessionsFail(errorMsg);
                    }
                });
    }
    public void pcOnline() {
        UsersNet.pcOnline()
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<Boolean>>(mSubscriptionList) {
                    @Override
                    protected void onSuccess(BaseResponseBean<Boolean> bean) {
                        getView().pcOnline(bean.getData());
                    }

                    @Override
                    protected void onFail(String errorMsg) {
                        getView().onLoadError(errorMsg);
                    }
                });
    }

    /**
     * Builds the request body as a map. sessionId and message are always put, even when null.
     * title, agentId and modelId are added only when they are non-null and non-empty, and
     * imageAttachments only when it is non-null and not empty. Example: title "" and agentId "7"
     * produce the keys sessionId, message and agentId.
     */
    public void sendMessage(String sessionId, String message, String title, String agentId, String modelId, List<HashMap<String, String>> imageAttachments) {
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("sessionId", sessionId);
        hashMap.put("message", message);
        if (title != null && title.length() > 0) {
            hashMap.put("title", title);
        }
        if (agentId != null && agentId.length() > 0) {
            hashMap.put("agentId", agentId);
        }
        if (modelId != null && modelId.length() > 0) {
            hashMap.put("modelId", modelId);
        }
        if (imageAttachments != null && !imageAttachments.isEmpty()) {
            hashMap.put("imageAttachments", imageAttachments);
        }
        // On success the returned string is passed to sendMessageResult.
        UsersNet.sendMessage(hashMap)
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<String>>(mSubscriptionList) {
                    @Override
                    protected void onSuccess(BaseResponseBean<String> bean) {
                        getView().sendMessageResult(bean.getData());
                    }

                    @Override
                    protected void onFail(String errorMsg) {
                        getView().onLoadError(errorMsg);
                    }
                });
    }

    public void deleteSessions(List<String> sessionIds) {
        HashMap<String,Object> hashMap = new HashMap<>();
        // All ids go under one key as a list, so several sessions are sent in a single request.
        hashMap.put("sessionIds", sessionIds);
        UsersNet.deleteSessions(hashMap)
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<Object>>(mSubscriptionList) {
                    @Override
                    protected void onSuccess(BaseResponseBean<Object> bean) {
                        // Reports the same ids the caller passed in, not data from the response,
                        // whose body is ignored.
                        getView().onDeleteSessionsSuccess(sessionIds);
                    }

                    @Override
                    protected void onFail(String errorMsg) {
                        getView().onDeleteSessionsFail(errorMsg);
                    }
                });
    }


    public void uploadFiles(List<String> filePaths) {
        // The service is resolved by route path at call time, and the cast requires that route to
        // yield an IOssService.
        IOssService iOssService = (IOssService) ARouter.getInstance().build("/user/OssServiceImpl").navigation();
        // mSubscriptionList is handed over so the upload work is tracked together with this
        // presenter's other subscriptions.
        iOssService.uploadFiles(mSubscriptionList, filePaths, new ICallBack() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to a raw List and passed on without checking its element
                // type.
                List results = (List) result;
                getView().uploadFiles(results);

            }
            @Override
            public void onFail(String msg) {
                getView().onLoadError(msg);

            }
        });
    }



}
