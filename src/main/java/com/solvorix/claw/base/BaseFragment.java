/*
 * Base for fragments that use a view binding and are paired with a presenter. onCreate builds the
 * presenter through createPresenter. onCreateView then attaches this fragment to it, registers it
 * as a lifecycle observer, inflates the binding, wires the optional title-bar views and calls the
 * presenter's start. Visibility is tracked along two paths: the user-visible hint (onViewCreated
 * and setUserVisibleHint) drives onFragmentFirstVisible and onFragmentVisibleChange, while
 * onResume and onHiddenChanged drive onFragmentVisible. onDestroyView drops the binding, disposes
 * the fragment-level subscriptions and resets the visibility flags, so a recreated view starts
 * over.
 */
package com.solvorix.claw.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.gyf.immersionbar.ImmersionBar;
import com.solvorix.claw.R;
import com.solvorix.claw.base.customview.LoadDialog;
import com.solvorix.claw.base.utils.LogUtils;
import com.solvorix.claw.utils.ToastUtils;
import com.solvorix.claw.view.ViewWrapper;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment<VB extends ViewBinding, P extends BasePresenter> extends Fragment implements IBaseView {
    /**
     * Set in onCreate, so it is non-null by the time onCreateView first uses it.
     */
    public P mPresenter;
    protected Context mActivityContext;
    protected VB mViewBinding;  // viewBinding 对象
    private View rootView;
    protected CompositeDisposable mCompositeDisposable;
    //标题栏
    private TextView mTvTitleName;
    private RelativeLayout mRlBack;
    private ImageView mIvBack, mIvRight;
    private TextView mTvLeftTitle, mTvRightTitle;

    protected ImmersionBar mImmersionBar;


    /**
     * True until the first-visible callback has fired for the current view; onDestroyView sets it
     * back to true.
     */
    private boolean isFirstVisible;
    /**
     * Records whether the last reported change was a show, so that a hide is only reported after a
     * show.
     */
    private boolean isFragmentVisible;



    public abstract int getLayoutId();

    protected abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstVisible = true;
        isFragmentVisible = false;
        mPresenter = createPresenter();

        mActivityContext = requireContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachView disposes the presenter's previous subscription container, so a view recreated
        // after onDestroyView drops the subscriptions made for the old view.
        mPresenter.attachView(this);
        // Observes the fragment's lifecycle, not the view's, so the presenter's onDestroy runs
        // only when the fragment itself is destroyed.
        getLifecycle().addObserver(mPresenter);
        mCompositeDisposable = new CompositeDisposable();

        // A null binding leaves rootView null, so this method returns null and setUserVisibleHint
        // ignores hint changes.
        mViewBinding = ViewWrapper.createViewBinding(getClass(), inflater);
        if (mViewBinding != null) {
            rootView = mViewBinding.getRoot();
        }

        // Must run after rootView is set, because every title-bar lookup searches inside it.
        initTitleBar();

        mPresenter.start(mActivityContext);

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // 当前Fragment默认显示时
        if (getUserVisibleHint()) {
            // Covers a hint that was already true before the view existed: setUserVisibleHint
            // returned early then, so the first-visible callback is delivered here instead.
            if (isFirstVisible) {
                onFragmentFirstVisible();
                isFirstVisible = false;
            }
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
        }
    }

    public void onFragmentVisibleChange(boolean isVisible) {
        if (isVisible) {
            LogUtils.i(getClass().getSimpleName(), "显示");
        } else {
            LogUtils.i(getClass().getSimpleName(), "隐藏");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With no view yet (or after onDestroyView) the change is not reported here; onViewCreated
        // picks up the current hint later.
        if (rootView == null) {
            return;
        }

        // 首次可见在 onViewCreated 和 setUserVisibleHint 里各处理一次

        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible();
            isFirstVisible = false;
        }

        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // Hiding is only reported after a reported show, so repeated false hints, or a false hint
        // on a page never shown, produce no callback.
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    /**
     * Any lookup returns null when the layout lacks that id; initTitle runs only when the toolbar
     * exists, but the other views passed to it can still be null.
     */
    private void initTitleBar() {
        if (rootView != null) {
            Toolbar toolbar = rootView.findViewById(R.id.m_toolbar);
            mTvTitleName = rootView.findViewById(R.id.tv_title);
            mRlBack = rootView.findViewById(R.id.rl_back);
            mIvBack = rootView.findViewById(R.id.imv_Left);
            mTvLeftTitle = rootView.findViewById(R.id.tv_left_title);
            mTvRightTitle = rootView.findViewById(R.id.tv_right);
            mIvRight = rootView.findViewById(R.id.imv_Right);

            if (toolbar != null) {
                initTitle(mIvBack, mTvLeftTitle, mTvTitleName, mTvRightTitle, mIvRight, toolbar);
            }
        }
    }

    /**
     * 初始化标题栏
     */
    protected void initTitle(ImageView mIvBack, TextView mTvLeftTitle, TextView mTvTitleName, TextView mTvRightTitle, ImageView mIvRight, Toolbar toolbar) {

    }

    /**
     * 初始化View
     */
    public abstract void initView();

    public void onFragmentFirstVisible() {

    }

    public boolean isFull() {
        return false;
    }

    @Override
    public void onLoadData(Object data) {

    }

    @Override
    public void onLoadError(String msg) {
        // Dismisses the loading dialog before showing the message, so an error does not leave it
        // on screen.
        hideLoading();
        ToastUtils.showToast(msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view-scoped state is released here; the presenter and mActivityContext stay
        // until the fragment itself goes away.
        mViewBinding = null;
        rootView = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        // Reset so the next view created for this fragment triggers onFragmentFirstVisible again.
        isFirstVisible = true;
        isFragmentVisible = false;
    }

    public Context getActivityContext() {
        return mActivityContext;
    }


    protected void showLoading(String msg) {
        LoadDialog.show(getActivityContext(), msg);
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void hideLoading() {
        LoadDialog.dismiss(getActivityContext());
    }

    protected void start2Activity(Class<?> clazz) {
        startActivity(new Intent(getActivityContext(), clazz));
    }

    /**
     * 更改状态栏和状态栏颜色,只传入颜色
     */
    public void initImmersionBar(int color, Boolean topToStatusBar) {
        initImmersionBar(color, topToStatusBar, null);
    }

    /**
     * 更改状态栏和状态栏颜色,传入颜色;topToStatusBar true为状态栏浸入,false不浸入
     */
    public void initImmersionBar(int color, Boolean topToStatusBar, View status_bar) {
        mImmersionBar = ImmersionBar.with(this);
        int backColor = R.color.transparent;


        // When a status-bar view is given, color and topToStatusBar are ignored: that view becomes
        // the title bar and the content fits the system windows.
        if (status_bar != null) {
            //状态栏取消浸润
            ImmersionBar.with(this)
                    .titleBar(status_bar)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(false)
                    .init();
            return;
        }

        // True draws content under a transparent status bar with light icons; false fills it with
        // color, fits the content below it and uses dark icons; both set the navigation bar to
        // R.color.main.
        if (topToStatusBar) {
            mImmersionBar.transparentStatusBar()
                    .fitsSystemWindows(false)
                    .statusBarDarkFont(false)
                    .navigationBarColor(R.color.main)
                    .init();
        } else {
            mImmersionBar
                    .statusBarColor(color)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true)
                    .navigationBarColor(R.color.main)
                    .init();
        }

    }
    /**
     * Called from onResume and from onHiddenChanged(false), so it can fire more than once per
     * showing; unlike onFragmentFirstVisible, it has no once-only guard.
     */
    protected void onFragmentVisible() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFragmentVisible();
        }
    }

    private boolean isFragmentVisible() {
        // All five must hold: added, not hidden by a transaction, hint true, view present and
        // resumed.
        return isAdded() && !isHidden() && getUserVisibleHint() && getView() != null && isResumed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentVisible()) {
            onFragmentVisible();
        }
    }

    public void showSuspendButton(Object obj) {

    }
}
