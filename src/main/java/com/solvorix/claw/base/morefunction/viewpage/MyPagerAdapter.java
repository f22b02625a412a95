/*
 * Supplies a view pager with fragment pages and tab titles kept in two parallel lists. getItem
 * hands out fragments from the list and remembers each one by position. setupData swaps both lists
 * and clears that memory. Because getItemPosition returns POSITION_NONE, the pager rebuilds every
 * page after notifyDataSetChanged, while destroyItem lets the base class tear a page down only
 * once its fragment has left the list.
 */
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
    private List<String> mTitleList;

    /**
     * Maps positions to fragments and is filled lazily by getItem; setupData clears it so that no
     * position points at a fragment from the previous lists.
     */
    private final SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public MyPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentList = new ArrayList<>();
        mTitleList = new ArrayList<>();
    }

    public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        // The caller's lists are kept by reference, so setupData later clears and refills those
        // same list objects.
        this.mFragmentList = fragmentList;
        this.mTitleList = titleList;
    }

    public void setupData(List<Fragment> fragmentList,List<String> titleList){
        mFragmentList.clear();
        this.mTitleList.clear();
        mFragmentList.addAll(fragmentList);
        this.mTitleList.addAll(titleList);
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
        return mTitleList.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // An IllegalStateException raised while the base class restores saved pages is
            // swallowed, and the pager carries on without that restored state.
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
