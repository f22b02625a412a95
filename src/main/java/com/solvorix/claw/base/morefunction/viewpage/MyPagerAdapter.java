package com.solvorix.claw.base.morefunction.viewpage;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragmentList;
    private List<String> mTilteLis;

    private final SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public MyPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentList = new ArrayList<>();
        mTilteLis = new ArrayList<>();
    }

    public MyPagerAdapter(FragmentManager fm, List<Fragment> mFragmentList, List<String> mTilteLis) {
        super(fm);
        this.mFragmentList = mFragmentList;
        this.mTilteLis = mTilteLis;
    }

    public void setupData(List<Fragment> fragmentList,List<String> mTilteLis){
        mFragmentList.clear();
        this.mTilteLis.clear();
        mFragmentList.addAll(fragmentList);
        this.mTilteLis.addAll(mTilteLis);
        fragmentCache.clear();
        notifyDataSetChanged();
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            fragment = mFragmentList.get(position);
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTilteLis.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (IllegalStateException ignored) {

        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // pages are kept instead of destroyed, unless setupData dropped them
        if (!mFragmentList.contains(object)) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    // no adapter state is saved
    @Override
    public Parcelable saveState() {
        return null;
    }
}
