package com.solvorix.claw.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class MyFragmentStateAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragmentSuppliers;

    public MyFragmentStateAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragmentSuppliers) {
        super(fragmentActivity);
        this.fragmentSuppliers = fragmentSuppliers;
    }

    public MyFragmentStateAdapter(@NonNull Fragment fragment, List<Fragment> fragments) {
        super(fragment);
        this.fragmentSuppliers = fragments;
    }

    public MyFragmentStateAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragmentSuppliers) {
        super(fragmentManager, lifecycle);
        this.fragmentSuppliers = fragmentSuppliers;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragmentSuppliers.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentSuppliers.size();
    }
}
