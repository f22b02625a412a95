/*
 * Contract that presenters call on their view for results, errors and loading indicators.
 */
package com.solvorix.claw.base;

public interface IBaseView {
    void onLoadData(Object response);
    void onLoadError(String msg);
    /**
     *显示加载动画
     */
    void showLoading();

    /**
     * 隐藏加载动画
     */
    void hideLoading();
}
