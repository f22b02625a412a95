/*
 * Loads one page of the user's points history and passes it to the attached IIntegralView. Each
 * request goes through UsersNet with a page size of 10. RxHelper moves it onto the right threads,
 * and its subscription is added to mSubscriptionList, which comes from BasePresenter. On success
 * the response's data goes to the view; on failure the message goes to onLoadError.
 */
package com.solvorix.claw.user.present;

import com.solvorix.claw.base.BasePresenter;
import com.solvorix.claw.base.retrofitwithrxjava.net.BaseResponseBean;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxHelper;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxSubscribe;
import com.solvorix.claw.net.UsersNet;
import com.solvorix.claw.user.bean.UserIntegralRecordBean;
import com.solvorix.claw.user.viewmodel.IIntegralView;

public class IntegralPresenter extends BasePresenter<IIntegralView> {

    public void getUserIntegralRecord(int pageNum, int searchType) {
        // A searchType of 0 uses the overload with no filter. Any other value is sent as the third
        // argument, so getUserIntegralRecord(2, 1) asks for page 2, ten records, filter 1.
        if (searchType == 0) {
            UsersNet.getUserIntegralRecord(pageNum, 10)
                    .compose(RxHelper.switchSchedulers())
                    .subscribe(new RxSubscribe<BaseResponseBean<UserIntegralRecordBean>>(mSubscriptionList) {
                        @Override
                        protected void onSuccess(BaseResponseBean<UserIntegralRecordBean> data) {
                            // Only the response body's data field is passed on; the wrapper itself
                            // stays here.
                            getView().getUserIntegralRecord(data.getData());
                        }

                        @Override
                        protected void onFail(String msg) {
                            getView().onLoadError(msg);
                        }
                    });
        } else {
            // The callbacks match the unfiltered branch, so the view cannot tell which request
            // produced a page.
            UsersNet.getUserIntegralRecord(pageNum, 10, searchType)
                    .compose(RxHelper.switchSchedulers())
                    .subscribe(new RxSubscribe<BaseResponseBean<UserIntegralRecordBean>>(mSubscriptionList) {
                        @Override
                        protected void onSuccess(BaseResponseBean<UserIntegralRecordBean> data) {
                            getView().getUserIntegralRecord(data.getData());
                        }

                        @Override
                        protected void onFail(String msg) {
                            getView().onLoadError(msg);
                        }
                    });
        }
    }


}
