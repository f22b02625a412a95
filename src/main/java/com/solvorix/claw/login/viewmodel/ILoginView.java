/*
 * Callbacks that LoginPresenter invokes on the login screen once its code and login requests
 * finish.
 */
package com.solvorix.claw.login.viewmodel;

import com.solvorix.claw.base.IBaseView;
import com.solvorix.claw.login.bean.LoginResultBean;

public interface ILoginView extends IBaseView {
    void sendSuccess();

    void sendFail(String msg);

    void loginSuccess(LoginResultBean data);
}
