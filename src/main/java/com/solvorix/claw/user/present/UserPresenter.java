/*
 * Fetches and edits the signed-in user's profile through UsersNet and reports back to IUserView.
 * Each request runs on RxHelper's schedulers and is added to the shared mSubscriptionList, and
 * each failure goes to onLoadError. updateNickname does not pass the new name to the view.
 * Instead, on success it calls getUserProfile again, so the view sees the change through its usual
 * profile callback.
 */
package com.solvorix.claw.user.present;

import com.solvorix.claw.base.BasePresenter;
import com.solvorix.claw.base.retrofitwithrxjava.net.BaseResponseBean;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxHelper;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxSubscribe;
import com.solvorix.claw.chat.bean.UserInfoBeans;
import com.solvorix.claw.net.UsersNet;
import com.solvorix.claw.user.viewmodel.IUserView;

import java.util.HashMap;

public class UserPresenter extends BasePresenter<IUserView> {

    public void getUserProfile() {
        UsersNet.getUserProfile()
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<UserInfoBeans>>(mSubscriptionList) {
                    @Override
                    protected void onSuccess(BaseResponseBean<UserInfoBeans> data) {
                        // The profile data from the response goes to the view as it is.
                        getView().getUserProfile(data.getData());
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().onLoadError(msg);
                    }
                });
    }


    public void updateNickname(String nickName) {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("nickname", nickName);

        UsersNet.updateNickname(paramMap)
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<Object>>(mSubscriptionList) {
                    @Override
                    protected void onSuccess(BaseResponseBean<Object> data) {
                        // Fetching the profile again instead of updating it locally keeps the view
                        // in line with what the server stored. If this second request fails, the
                        // error reaches onLoadError even though the rename itself succeeded.
                        getUserProfile();
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().onLoadError(msg);
                    }
                });
    }

    public void deleteAccount() {
        UsersNet.deleteAccount()
                .compose(RxHelper.switchSchedulers())
                .subscribe(new RxSubscribe<BaseResponseBean<Object>>(mSubscriptionList) {
                    @Override
                    protected void onSuccess(BaseResponseBean<Object> data) {
                        // This is a default no-op in IUserView, so a view that does not override
                        // it sees nothing on success.
                        getView().onDeleteAccountSuccess();
                    }

                    @Override
                    protected void onFail(String msg) {
                        getView().onLoadError(msg);
                    }
                });
    }


}
