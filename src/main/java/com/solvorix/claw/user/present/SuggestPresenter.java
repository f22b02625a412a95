/*
 * Runs the feedback form in two independent calls. uploadFiles sends local image paths to an
 * upload service found through ARouter and hands the resulting list to the view. submitSuggestion
 * posts the text, any images and the feedback type. Upload results come back as a list, but
 * submitSuggestion takes a single imageUrls string, so the caller has to merge them first.
 */
package com.solvorix.claw.user.present;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.solvorix.claw.base.BasePresenter;
import com.solvorix.claw.base.retrofitwithrxjava.net.BaseResponseBean;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxHelper;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxSubscribe;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.net.UsersNet;
import com.solvorix.claw.service.ICallBack;
import com.solvorix.claw.service.IOssService;
import com.solvorix.claw.user.viewmodel.ISuggestView;

import java.util.HashMap;
import java.util.List;

public class SuggestPresenter extends BasePresenter<ISuggestView> {

    public void uploadFiles(List<String> imagePaths) {
        // 通过 ARouter 获取 OSS 上传服务
        IOssService ossService = (IOssService) ARouter.getInstance()
                .build("/user/OssServiceImpl")
                .navigation();

        // Passing mSubscriptionList lets the service register its upload work with this
        // presenter's subscriptions.
        ossService.uploadFiles(mSubscriptionList, imagePaths, new ICallBack() {

            @Override
            public void onSuccess(Object arg) {
                // The callback delivers an Object, so it is cast to the list of uploaded results
                // that the view takes.
                List<String> result = (List<String>) arg;
                getView().uploadFiles(result);
            }

            @Override
            public void onFail(String msg) {
                getView().onLoadError(msg);
            }
        });
    }

    public void submitSuggestion(String content, String imageUrls, String feedbackType) {
        HashMap<String, Object> paramMap = new HashMap<>();
        // userId is read from MMKV, and the default "" is sent when no id is stored.
        paramMap.put("userId", MMKVUtils.get("userId", "", false));
        paramMap.put("content", content);
        // The images key is left out entirely when imageUrls is null or "". In that case the map
        // holds only userId, content and feedbackType.
        if (!TextUtils.isEmpty(imageUrls)) {
            paramMap.put("images", imageUrls);
        }
        paramMap.put("feedbackType", feedbackType);

        UsersNet.submitSuggestion(paramMap)
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<Object>>(mSubscriptionList) {
                    @Override
                    protected void onSuccess(BaseResponseBean<Object> data) {
                        // Whatever the server returns as data is passed to the view untyped.
                        getView().submitSuggestion(data.getData());
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().onLoadError(msg);
                    }
                });
    }
}
