/*
 * Shows the user's total points from the "score" intent extra above three tabs of point records:
 * all, consumed and gained. Each tab is a fragment that loads its own pages, and the activity only
 * joins the tab layout to the view pager through MyPagerAdapter. It registers itself with
 * ActivityCollector while its view is set up.
 */
package com.solvorix.claw.user;

import androidx.fragment.app.Fragment;

import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseActivity;
import com.solvorix.claw.base.morefunction.viewpage.MyPagerAdapter;
import com.solvorix.claw.chat.bean.UserInfoBeans;
import com.solvorix.claw.databinding.ActivityIntegralRecordBinding;
import com.solvorix.claw.user.present.IntegralPresenter;
import com.solvorix.claw.user.viewmodel.IUserView;
import com.solvorix.claw.utils.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

public class IntegralRecordActivity extends BaseActivity<ActivityIntegralRecordBinding, IntegralPresenter> implements IUserView {

    private List<Fragment> mFragmentList;
    private List<String> mTitleList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_integral_record;
    }
    @Override
    public void initView() {
        ActivityCollector.addActivity(IntegralRecordActivity.this);
        initImmersionBar(R.color.main, false);
        // The extra is shown as given; if the caller leaves it out, getStringExtra returns null
        // and the label reads "总积分: null".
        mViewBinding.tvMyIntegralCount.setText("总积分: "+getIntent().getStringExtra("score"));
        initTab();

    }

    @Override
    protected IntegralPresenter createPresenter() {
        return new IntegralPresenter();
    }

    /**
     * Titles and fragments are paired by index, so both lists must keep the same order and length:
     * index 1 pairs "消耗" with IntegralUseRecordFragment and index 2 pairs "获得" with
     * IntegralGetRecordFragment.
     */
    private void initTab() {
        mFragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
        mTitleList.clear();
        mFragmentList.clear();
        mViewBinding.xTablayout.removeAllTabs();
        mTitleList.add("全部");
        mTitleList.add("消耗");
        mTitleList.add("获得");

        mFragmentList.add(new IntegralAllRecordFragment());
        mFragmentList.add(new IntegralUseRecordFragment());
        mFragmentList.add(new IntegralGetRecordFragment());

        // One tab is added per title, so adding a title without a matching fragment would leave
        // the two lists out of step.
        for (int i = 0; i < mTitleList.size(); i++) {
            mViewBinding.xTablayout.addTab(mViewBinding.xTablayout.newTab().setText(mTitleList.get(i)));
        }
        mViewBinding.advViewpager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), mFragmentList, mTitleList));
        mViewBinding.xTablayout.setupWithViewPager(mViewBinding.advViewpager);
        mViewBinding.advViewpager.setCurrentItem(0);//设置当前显示标签页为第一页
    }

    @Override
    public void getUserProfile(UserInfoBeans userInfoBeans) {

    }
}
