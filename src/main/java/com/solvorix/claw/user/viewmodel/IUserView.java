/*
 * Receives profile data from UserPresenter; account deletion success is optional and does nothing
 * by default.
 */
package com.solvorix.claw.user.viewmodel;

import com.solvorix.claw.base.IBaseView;
import com.solvorix.claw.chat.bean.UserInfoBeans;

public interface IUserView extends IBaseView {

    void getUserProfile(UserInfoBeans data);

    default void onDeleteAccountSuccess() {};
}
