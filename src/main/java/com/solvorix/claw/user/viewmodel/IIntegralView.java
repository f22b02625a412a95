/*
 * Callback through which IntegralPresenter delivers one loaded page of points records.
 */
package com.solvorix.claw.user.viewmodel;

import com.solvorix.claw.base.IBaseView;
import com.solvorix.claw.user.bean.UserIntegralRecordBean;

public interface IIntegralView extends IBaseView {

    void getUserIntegralRecord(UserIntegralRecordBean data);
}
