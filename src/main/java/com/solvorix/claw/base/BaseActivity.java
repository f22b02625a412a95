/*
 * Generic base activity that builds a view binding from the subclass type, creates and attaches a
 * presenter, wires the immersion bar and title bar, and runs the subclass's initView before
 * presenter.start. dispatchTouchEvent watches every gesture for a vertical page scroll, which
 * tucks the floating button half off the nearest screen edge. Whether that button shows is decided
 * per day from MMKV counters for shows, closes (capped at two) and retries. The counters sit under
 * keys suffixed with the stored phone number, and ensureTodayBucket resets them when the stored
 * date is not today. An RxBus string subscription lives in a CompositeDisposable that is disposed
 * in onDestroy.
 */
package com.solvorix.claw.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.gyf.immersionbar.ImmersionBar;
import com.solvorix.claw.R;
import com.solvorix.claw.base.customview.CustomProgress;
import com.solvorix.claw.base.customview.LoadDialog;
import com.solvorix.claw.base.utils.LogUtils;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.utils.ToastUtils;
import com.solvorix.claw.view.ViewWrapper;
import com.xuexiang.rxutil2.rxbus.RxBusUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName BaseActivity
 * @Description 封装基础业务
 */

public abstract class BaseActivity<VB extends ViewBinding, P extends BasePresenter> extends
        AbsBaseActivity implements IBaseView {
    // rxbus管理
    public CompositeDisposable mSubscriptionList = new CompositeDisposable();
    // 界面布局
    public VB mViewBinding;
    protected P mPresenter;
    private Runnable mHideRunnable;
    /**
     * Wait before a hide scheduled by scheduleHideToEdge runs; cancelPendingHide drops a pending
     * run.
     */
    private final long mHideDelayMs = 1500L;
    /**
     * Simple name of the first type argument of the direct generic superclass, which is the VB
     * binding class for a direct subclass.
     */
    private String  timeTag;
    // 标题
    private RelativeLayout mRlBack;
    private ImageView      mIvBack;
    private TextView mTvTitle;
    private TextView tvLeftTitle;
    private TextView tvRightTitle;
    private CustomProgress dialog;
    private ImageView mIvRight;

    // 悬浮按钮管理
    private ConstraintLayout mFloatingBall;
    private boolean          mFloatingDragging = false;
    // 按下位置与滑动状态，在dispatchTouchEvent中用于识别页面内容滚动
    private boolean          mIsPotentialPageScroll  = false;
    private boolean          mDownOnFloatingBall     = false;
    private float mLastX;
    private float mLastY;
    private int mRootWidth;
    private int mRootHeight;
    private float mDownRawX;
    private float mDownRawY;
    /**
     * -1 means not read yet; dispatchTouchEvent loads the scaled touch slop on the first event.
     */
    private int mTouchSlop = -1;
    private float mDownX;
    private float mDownY;

    // SSE
    private Disposable mSseDisposable;
    /**
     * With 3, the day's third retry, which brings the stored count to 3, meets the threshold.
     */
    private static final int RETRY_THRESHOLD_PER_DAY = 3;
    protected ImmersionBar                mImmersionBar;

    public abstract int getLayoutId();

    public abstract void initView();

    /**
     * 创建presenter
     */
    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            // If this returns null, none of the setup below runs, but the navigation bar colour
            // and the RxBus subscription after the try still do.
            mViewBinding = ViewWrapper.createViewBinding(getClass(), getLayoutInflater());
            // Requires the direct superclass to be a parameterized type; otherwise the cast throws
            // and the catch skips the rest of the setup.
            ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
            timeTag = ((Class) type.getActualTypeArguments()[0]).getSimpleName();
            if (mViewBinding != null) {
                //内容视图
                setContentView(mViewBinding.getRoot());
                // 初始化P层
                mPresenter = createPresenter();
                // The presenter gets this view before it observes the lifecycle, and start(this)
                // runs only after initView.
                mPresenter.attachView(this);
                getLifecycle().addObserver(mPresenter);
                //沉浸状态栏
                initImmersionBar(R.color.white, false, true);
                // Must follow setContentView so that findViewById can see the title views in the
                // inflated layout.
                getTitleBar();
                //初始化View
                initView();

                //初始化逻辑
                mPresenter.start(this);
                if (shouldEnableFloatingBall()) {
                    // 按当日展示、关闭与重试记录决定是否展示悬浮按钮
                    if (shouldShowKefuNow()) {
                        setupFloatingBall();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a subclass's initView or createPresenter, is only
            // printed, and the activity stays open with partial setup.
            e.printStackTrace();
        }
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.main));
        //处理sse事件
        subscribeSseEvents();
    }

    /**
     * Listens on the RxBus tag event_one_by_one for String events on the main thread; the event
     * handler does nothing, and errors are logged. The container is recreated if it is null so
     * that onDestroy can still dispose this subscription.
     */
    private void subscribeSseEvents(){
        if (mSubscriptionList == null) {
            mSubscriptionList = new CompositeDisposable();
        }
        // 订阅字符串类型的事件
        mSseDisposable = RxBusUtils.get().register("event_one_by_one", String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                }, error -> {
                    LogUtils.e("Error in RxBus LoginEvent subscription", error.toString());
                });

        mSubscriptionList.add(mSseDisposable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 全局感知页面内容滚动，统一触发关底动作
        if (mTouchSlop < 0) {
            mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        }
        switch (ev.getActionMasked()) {
            // The down point is kept in view coordinates for scroll detection, and raw screen
            // coordinates decide whether the gesture starts on the floating button, which turns
            // scroll detection off for the gesture.
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOnFloatingBall = false;
                mIsPotentialPageScroll = true;
                if (mFloatingBall != null && mFloatingBall.getParent() != null) {
                    int[] loc = new int[2];
                    mFloatingBall.getLocationOnScreen(loc);
                    float rawX = ev.getRawX();
                    float rawY = ev.getRawY();
                    // Screen-space bounds from getLocationOnScreen, so the test uses the raw
                    // coordinates, not ev.getX/getY.
                    android.graphics.Rect bound = new android.graphics.Rect(loc[0], loc[1], loc[0] + mFloatingBall.getWidth(), loc[1] + mFloatingBall.getHeight());
                    if (bound.contains((int) rawX, (int) rawY)) {
                        mDownOnFloatingBall = true;
                        mIsPotentialPageScroll = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsPotentialPageScroll && !mDownOnFloatingBall) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    // A page scroll needs vertical travel beyond the slop that also exceeds
                    // horizontal travel; with a slop of 24px, dy=30 and dx=10 qualify, but dy=30
                    // and dx=40 do not.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        onPageContentScrolled();
                        // Cleared so the hide fires at most once per gesture.
                        mIsPotentialPageScroll = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsPotentialPageScroll = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsPotentialPageScroll = false;
                break;
            default:
                break;
        }
        // Detection never consumes touches; every event still goes through normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Each title view is optional and stays null if the layout lacks its id; both the back
     * container and the back icon call onBackPressed, and initTitleBar runs only when
     * R.id.m_toolbar exists.
     */
    private void getTitleBar() {
        Toolbar toolbar = findViewById(R.id.m_toolbar);
        mTvTitle = findViewById(R.id.tv_title);
        mRlBack = findViewById(R.id.rl_back);
        mIvBack = findViewById(R.id.imv_Left);
        tvLeftTitle = findViewById(R.id.tv_left_title);
        tvRightTitle = findViewById(R.id.tv_right);
        mIvRight = findViewById(R.id.imv_Right);
        if (mRlBack != null) {
            mRlBack.setOnClickListener(v -> onBackPressed());
        }
        if (mIvBack != null) {
            mIvBack.setOnClickListener(v -> onBackPressed());
        }
        if (toolbar != null) {
            initTitleBar(mIvBack, tvLeftTitle, mTvTitle, tvRightTitle, mIvRight, toolbar);
        }
    }

    protected void showLoading(String message) {
        LoadDialog.show(this, message);
    }

    @Override
    public void showLoading() {
        // Delegates with a null message to LoadDialog.
        showLoading(null);
    }

    @Override
    public void hideLoading() {
        LoadDialog.dismiss(this);
    }

    @Override
    public void onLoadError(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void onLoadData(Object result) {

    }

    /**
     * Disposing the container ends the RxBus subscription, and RxJava also disposes anything added
     * to it afterwards.
     */
    @Override
    protected void onDestroy() {
        hideKeyBoard();
        if (mSubscriptionList != null) {
            mSubscriptionList.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(timeTag)) {
        }
        // If the button already exists, its saved position is reapplied after layout; otherwise it
        // is created when today's ledger allows.
        if (shouldEnableFloatingBall()) {
            if (mFloatingBall != null) {
                android.widget.FrameLayout contentView = findViewById(android.R.id.content);
                if (contentView != null) {
                    // 异步获取 contentView 布局参数
                    contentView.post(() -> {
                        updateRootSize(contentView);
                        // restoreFloatingPosition clamps against mRootWidth and mRootHeight, so
                        // updateRootSize must run first.
                        restoreFloatingPosition(contentView);
                    });
                }
            } else {
                if (shouldShowKefuNow()) {
                    setupFloatingBall();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(timeTag)) {
        }
    }

    //默认沉浸式状态栏
    public void initImmersionBar(int statusBarColor, boolean isToTitle, boolean darkFont) {
        // With isToTitle the status bar is transparent and content draws beneath it, so
        // statusBarColor is ignored; otherwise the given colour is used and content fits below the
        // bar. The navigation bar gets R.color.main either way.
        mImmersionBar = ImmersionBar.with(this);
        int color = R.color.transparent;
        if (isToTitle) {
            mImmersionBar.transparentStatusBar().fitsSystemWindows(false).statusBarDarkFont(darkFont).navigationBarColor(R.color.main)
                    .init();
        } else {
            mImmersionBar.statusBarColor(statusBarColor)
                    .fitsSystemWindows(true).
                    statusBarDarkFont(darkFont).navigationBarColor(R.color.main).init();
        }
    }

    /**
     * Overload that always asks for a dark status bar font.
     */
    public void initImmersionBar(int color, boolean isToTitle) {
        initImmersionBar(color, isToTitle, true);
    }

    /**
     * 初始化标题栏，子类按需重写
     */
    protected void initTitleBar(ImageView ivBack, TextView tvLeft, TextView tvTitle, TextView tvRight, ImageView ivRight, Toolbar toolbar) {
    }

    /**
     * Separate from showLoading and hideLoading: this CustomProgress is built once, reused, and
     * dismissed only through dismissDialog.
     */
    public void onLoading() {
        if (dialog == null) {
            dialog = CustomProgress.show(this, "", true, null);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 子类可在用户触发重试时调用，累计当日重试次数并在达到阈值时展示悬浮按钮。
     */
    protected void onUserModifyRetryClick() {
        // Resets the ledger first if the stored date is not today, so the first retry on a new day
        // stores 1.
        ensureTodayBucket();
        int next = getTodayRetryCount() + 1;
        MMKVUtils.put(keyWithPhone("kv_retry_count"), String.valueOf(next), false);
        //当天重试次数达标，且当日关闭次数未满两次时展示
        if (next >= RETRY_THRESHOLD_PER_DAY) {
            // Example: a third retry after one close shows the button, but after two closes
            // nothing shows for the rest of the day.
            if (getTodayKefuCloseCount() < 2 && shouldEnableFloatingBall()) {
                setupFloatingBall();
            }
        }
    }

    /**
     * 今天是否应当立即展示悬浮：
     * - 当日关闭次数 == 0：仅当今日已展示过时展示
     * - 当日关闭次数 == 1：当日重试次数达到阈值时展示
     * - 当日关闭次数 == 2：当日不再展示
     */
    private boolean shouldShowKefuNow() {
        ensureTodayBucket();
        int closeCount = getTodayKefuCloseCount();
        if (closeCount >= 2) return false;
        if (closeCount == 0) return hasShownFloatingToday();
        // Trace: with one close, 2 retries give false and 3 retries give true.
        return getTodayRetryCount() >= RETRY_THRESHOLD_PER_DAY;
    }

    /**
     * 关闭一次悬浮后的账本记录：
     * - 读取当日关闭次数，最多为2
     * - 关闭次数++
     * - 首次关闭：不写 closed_date
     * - 第二次关闭：写 closed_date（当日彻底不再展示）
     */
    private void markKefuClosedToday() {
        // Capped at 2, so further closes leave the final state unchanged; example: closes 1 → 2
        // write the closed date, and 2 → min(2,3) stays 2.
        int count = Math.min(2, getTodayKefuCloseCount() + 1);
        MMKVUtils.put(keyWithPhone("kv_kefu_close_count"), String.valueOf(count), false);
        if (count >= 2) {
            MMKVUtils.put(keyWithPhone("kv_kefu_closed_date"), today(), false);
        }
    }

    /**
     * 当日是否已完成两次关闭（彻底不再展示）
     */
    @SuppressWarnings("unused")
    private boolean hasClosedKefuToday() {
        return getTodayKefuCloseCount() >= 2;
    }

    /**
     * An empty or missing value reads as 0, and a non-numeric value also falls back to 0 instead
     * of throwing.
     */
    private int getTodayRetryCount() {
        String n = MMKVUtils.getString(keyWithPhone("kv_retry_count"));
        try {
            return Integer.parseInt(TextUtils.isEmpty(n) ? "0" : n);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * kv_retry_count_date is the day marker for the whole ledger: on a new day it clears the
     * retries, close count, closed date, shown date and saved button position under the current
     * phone-scoped keys.
     */
    private void ensureTodayBucket() {
        String today = today();
        String dateInMmkv = MMKVUtils.getString(keyWithPhone("kv_retry_count_date"));
        if (!TextUtils.equals(today, dateInMmkv)) {
            MMKVUtils.put(keyWithPhone("kv_retry_count_date"), today, false);
            MMKVUtils.put(keyWithPhone("kv_retry_count"), "0", false);
            MMKVUtils.put(keyWithPhone("kv_kefu_closed_date"), "", false);
            MMKVUtils.put(keyWithPhone("kv_floating_x"), "", false);
            MMKVUtils.put(keyWithPhone("kv_floating_y"), "", false);
            MMKVUtils.put(keyWithPhone("kv_kefu_close_count"), "0", false);
            MMKVUtils.put(keyWithPhone("kv_floating_shown_date"), "", false);
        }
    }

    /**
     * Same parsing rules as getTodayRetryCount: empty or invalid values count as 0.
     */
    private int getTodayKefuCloseCount() {
        String n = MMKVUtils.getString(keyWithPhone("kv_kefu_close_count"));
        try {
            return Integer.parseInt(TextUtils.isEmpty(n) ? "0" : n);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 当日是否已经展示过一次关底按钮
     */
    private boolean hasShownFloatingToday() {
        // True only when the stored string equals today's yyyyMMdd.
        String d = MMKVUtils.getString(keyWithPhone("kv_floating_shown_date"));
        return TextUtils.equals(d, today());
    }

    private void markFloatingShownToday() {
        MMKVUtils.put(keyWithPhone("kv_floating_shown_date"), today(), false);
    }

    /**
     * 提供给子类在具体页面达到默认展示节点（如进入页面后）时调用：
     * - 当日尚无关闭（close_count == 0）
     * - 当日尚未展示过关底（show_date != today）
     * 满足则立即展示，并记录今日已展示
     */
    protected void triggerDefaultFloatingShowIfEligible() {
        ensureTodayBucket();
        // Example: the first eligible call of the day shows the button and records the date; later
        // calls that day return without showing it.
        if (getTodayKefuCloseCount() == 0 && !hasShownFloatingToday()) {
            if (shouldEnableFloatingBall()) {
                setupFloatingBall();
                markFloatingShownToday();
            }
        }
    }

    /**
     * Appends _ and the stored phone when one exists, so each account keeps its own ledger; with
     * no phone or a failed read, the bare key is used.
     */
    private String keyWithPhone(String base) {
        try {
            String phone = (String) MMKVUtils.get("phone", "", false);
            if (!TextUtils.isEmpty(phone)) {
                return base + "_" + phone;
            }
        } catch (Exception ignore) {
        }
        return base;
    }

    private String today() {
        // Uses the default timezone, so the ledger day changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    /**
     * Replaces any pending hide, then after mHideDelayMs slides the view half off the chosen edge
     * and saves the final position.
     */
    private void scheduleHideToEdge(View view, boolean toLeft) {
        cancelPendingHide();
        mHideRunnable = () -> {
            // The view may have been detached during the delay; then nothing happens.
            if (view.getParent() == null) return;
            updateRootSize((ViewGroup) view.getParent());
            // 半隐藏：保留一半宽度在屏内
            float targetX = toLeft ? (-view.getWidth() / 2f) : (mRootWidth - view.getWidth() / 2f);
            float currentY = view.getY();
            int marginPx = dp2px(getFloatingBallVerticalMarginDp());
            // At density 3 the 24dp margin is 72px; with root height 2000 and view height 120, y
            // is clamped into [72, 1808].
            float clampedY = Math.max(marginPx, Math.min(currentY, mRootHeight - view.getHeight() - marginPx));
            view.animate()
                    .x(targetX)
                    .y(clampedY)
                    .setDuration(200)
                    .withEndAction(() -> persistFloatingPosition(view))
                    .start();
        };
        view.postDelayed(mHideRunnable, mHideDelayMs);
    }

    /**
     * 页面内容发生纵向滑动时回调：立即触发关底动作
     */
    protected void onPageContentScrolled() {
        // No-op when the button does not exist or has been detached.
        if (mFloatingBall == null || mFloatingBall.getParent() == null) return;
        updateRootSize((ViewGroup) mFloatingBall.getParent());
        float centerX = mFloatingBall.getX() + mFloatingBall.getWidth() / 2f;
        // Side follows the button centre against the midline: root 1080, x 400, width 120 gives a
        // centre of 460 < 540, so left.
        boolean toLeft = centerX < mRootWidth / 2f;
        // Drops a delayed hide so that it cannot start a second animation afterwards.
        cancelPendingHide();
        hideFloatingToEdgeImmediately(mFloatingBall, toLeft);
    }

    /**
     * 立即触发关底动作，并持久化隐藏后的位置
     */
    private void hideFloatingToEdgeImmediately(View view, boolean toLeft) {
        // Same geometry as scheduleHideToEdge without the delay; the end action saves wherever the
        // animation stops.
        if (view.getParent() == null) return;
        updateRootSize((ViewGroup) view.getParent());
        // 半隐藏：保留一半宽度在屏内
        float targetX = toLeft ? (-view.getWidth() / 2f) : (mRootWidth - view.getWidth() / 2f);
        float currentY = view.getY();
        int marginPx = dp2px(getFloatingBallVerticalMarginDp());
        float clampedY = Math.max(marginPx, Math.min(currentY, mRootHeight - view.getHeight() - marginPx));
        view.animate()
                .x(targetX)
                .y(clampedY)
                .setDuration(200)
                .withEndAction(() -> persistFloatingPosition(view))
                .start();
    }

    private void cancelPendingHide() {
        // Callbacks are removed from mFloatingBall, so nothing is cleared while the button is
        // null.
        if (mHideRunnable != null && mFloatingBall != null) {
            mFloatingBall.removeCallbacks(mHideRunnable);
            mHideRunnable = null;
        }
    }

    private void updateRootSize(ViewGroup parent) {
        // 优先使用 parent 的宽高
        android.graphics.Rect r = new android.graphics.Rect();
        // Example: before layout the parent reports 0×0, so the size of the window's visible frame
        // is used instead.
        parent.getWindowVisibleDisplayFrame(r);
        mRootWidth = parent.getWidth();
        mRootHeight = parent.getHeight();
        // 如果 parent 宽高为 0，使用窗口可见区域尺寸作为后备
        if (mRootWidth == 0 || mRootHeight == 0) {
            mRootWidth = r.width();
            mRootHeight = r.height();
        }
    }

    private int dp2px(int dp) {
        float d = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 100dp at density 2.625 gives 262.5, plus 0.5, truncated to
        // 263.
        return (int) (dp * d + 0.5f);
    }

    /**
     * 子类可重写，控制悬浮按钮底部边距（dp）。默认 100dp。
     */
    protected int getFloatingBallBottomMarginDp() {
        return 100;
    }

    /**
     * 子类可重写，控制悬浮图标上下边距（dp）。默认 24dp。
     */
    protected int getFloatingBallVerticalMarginDp() {
        return 24;
    }

    // 持久化位置
    private void persistFloatingPosition(View view) {
        try {
            // Truncated to whole pixels: a half-hidden left position of -60.0 is stored as "-60".
            int posX = (int) view.getX();
            int posY = (int) view.getY();
            MMKVUtils.put(keyWithPhone("kv_floating_x"), String.valueOf(posX), false);
            MMKVUtils.put(keyWithPhone("kv_floating_y"), String.valueOf(posY), false);
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns whether a saved position was applied. x is kept within [-width/2, rootWidth -
     * width/2], so at most half of the button is off screen, and y keeps the vertical margin. A
     * parse failure or a null button is swallowed and leaves the result false.
     */
    private boolean restoreFloatingPosition(android.view.View parent) {
        boolean restored = false;
        try {
            String sx = MMKVUtils.getString(keyWithPhone("kv_floating_x"));
            String sy = MMKVUtils.getString(keyWithPhone("kv_floating_y"));
            if (!TextUtils.isEmpty(sx) && !TextUtils.isEmpty(sy)) {
                int x = Integer.parseInt(sx);
                int y = Integer.parseInt(sy);
                // 约束到可视区域
                int width = mFloatingBall.getWidth();
                int height = mFloatingBall.getHeight();
                int marginPx = dp2px(getFloatingBallVerticalMarginDp());
                float clampedX = Math.max(-width / 2f, Math.min(x, mRootWidth - width / 2f));
                float clampedY = Math.max(marginPx, Math.min(y, mRootHeight - height - marginPx));
                mFloatingBall.setX(clampedX);
                mFloatingBall.setY(clampedY);
                restored = true;
            }
        } catch (Exception ignore) {
        }
        return restored;
    }

    /**
     * 子类可重写返回 false 来禁用客服悬浮组件。
     * 默认返回 true（启用）。
     */
    protected boolean shouldEnableFloatingBall() {
        return true;
    }

    private void setupFloatingBall() {

    }
}
