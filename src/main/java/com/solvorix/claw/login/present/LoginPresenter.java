/*
 * Runs the phone login screen. Each public method builds a request map and calls the matching
 * UsersNet method. It composes the returned Observable with RxHelper.switchSchedulers() and
 * subscribes an RxSubscribe that is given BasePresenter's mSubscriptionList. Results reach the
 * ILoginView returned by getView(), through its own callbacks or the inherited onLoadError.
 */
package com.solvorix.claw.login.present;

import com.solvorix.claw.base.BasePresenter;
import com.solvorix.claw.base.retrofitwithrxjava.net.BaseResponseBean;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxHelper;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxSubscribe;
import com.solvorix.claw.login.bean.LoginResultBean;
import com.solvorix.claw.login.viewmodel.ILoginView;
import com.solvorix.claw.net.UsersNet;

import java.util.HashMap;

public class LoginPresenter extends BasePresenter<ILoginView> {


    /**
     * Asks the server to send a login code to the given phone. Success calls sendSuccess with
     * nothing from the response, and failure hands the failure message to sendFail.
     */
    public void sendLoginSmsCode(String phone){
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        UsersNet.sendLoginSmsCode(map).compose(RxHelper.switchSchedulers()).subscribe(new RxSubscribe<BaseResponseBean<String>>(mSubscriptionList) {
            @Override
            protected void onSuccess(BaseResponseBean<String> data) {
                    getView().sendSuccess();
            }

            @Override
            protected void onFail(String msg) {
                getView().sendFail(msg);
            }
        });
    }



    /**
     * UsersNet.login turns this map into the request body. Along with the user's phone and code,
     * the platform entry is always the fixed string android.
     */
    public void login(String phone, String smsCode){
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("smsCode", smsCode);
        map.put("platform", "android");
        UsersNet.login(map).compose(RxHelper.switchSchedulers()).subscribe(new RxSubscribe<BaseResponseBean<LoginResultBean>>(mSubscriptionList) {
            @Override
            protected void onSuccess(BaseResponseBean<LoginResultBean> data) {
                // Only the payload from getData() reaches loginSuccess; the response wrapper is
                // dropped.
                getView().loginSuccess(data.getData());
            }

            @Override
            protected void onFail(String msg) {
                // Login failures go to onLoadError, which comes from IBaseView, rather than to
                // sendFail as in the code request above.
                getView().onLoadError(msg);
            }
        });
    }

    /**
     * Reports an app start with an empty map as the body. A successful reply is ignored, and only
     * a failure reaches the view.
     */
    public void startApp(){
        HashMap<String, Object> map = new HashMap<>();
        UsersNet.startApp(map).compose(RxHelper.switchSchedulers()).subscribe(new RxSubscribe<BaseResponseBean<Object>>(mSubscriptionList) {
            @Override
            protected void onSuccess(BaseResponseBean<Object> data) {
            }

            @Override
            protected void onFail(String msg) {
                getView().onLoadError(msg);
            }
        });
    }

}
