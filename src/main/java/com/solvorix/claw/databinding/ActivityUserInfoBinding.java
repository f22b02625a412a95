/*
 * Gives typed access to the user info screen's name and phone texts and to its rows for renaming
 * and logging out. bind accepts any root view, and the constructor is what checks the layout. It
 * resolves the five ids once and throws a NullPointerException for the first one not found under
 * the root.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvorix.claw.R;

/** Binding of R.layout.activity_user_info. */
public final class ActivityUserInfoBinding implements ViewBinding {
    private final View rootView;
    public final RelativeLayout rlUpdateName;
    public final RelativeLayout rlLogout;
    public final TextView tvExit;
    public final TextView tvName;
    public final TextView tvPhoneNum;

    private ActivityUserInfoBinding(View rootView) {
        this.rootView = rootView;
        rlUpdateName = Views.find(rootView, R.id.rl_update_name);
        rlLogout = Views.find(rootView, R.id.rl_logout);
        tvExit = Views.find(rootView, R.id.tv_exit);
        tvName = Views.find(rootView, R.id.tv_name);
        tvPhoneNum = Views.find(rootView, R.id.tv_phone_num);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching, so the caller must set the returned root as
     * content or add it somewhere itself.
     */
    public static ActivityUserInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityUserInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_user_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityUserInfoBinding bind(View rootView) {
        return new ActivityUserInfoBinding(rootView);
    }
}
