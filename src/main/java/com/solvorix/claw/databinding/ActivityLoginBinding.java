/*
 * Gives typed access to the eight views of the login screen, from the phone and code inputs to the
 * login text. inflate builds the view tree and hands it to bind, whose constructor looks up all of
 * them once. The first id absent from the layout stops binding with a NullPointerException naming
 * it, so later code never sees a null field.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvorix.claw.R;

/** Binding of R.layout.activity_login. */
public final class ActivityLoginBinding implements ViewBinding {
    private final View rootView;
    public final TextView tvChangeEnv;
    public final EditText etInputPhone;
    public final EditText etInputCode;
    public final TextView tvGetCode;
    public final TextView tvLogin;
    public final RelativeLayout rlDeletePhone;
    public final TextView tvRule;
    public final ImageView ivRule;

    /**
     * Lookups run in field order, so this order decides which missing id gets reported.
     */
    private ActivityLoginBinding(View rootView) {
        this.rootView = rootView;
        tvChangeEnv = Views.find(rootView, R.id.tv_change_env);
        etInputPhone = Views.find(rootView, R.id.et_input_phone);
        etInputCode = Views.find(rootView, R.id.et_input_code);
        tvGetCode = Views.find(rootView, R.id.tv_get_code);
        tvLogin = Views.find(rootView, R.id.tv_login);
        rlDeletePhone = Views.find(rootView, R.id.rl_delete_phone);
        tvRule = Views.find(rootView, R.id.tv_rule);
        ivRule = Views.find(rootView, R.id.iv_rule);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // Same as inflating with no parent, so the root gets no layout params from a container
        // until it is added to one.
        return inflate(inflater, null, false);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLoginBinding bind(View rootView) {
        return new ActivityLoginBinding(rootView);
    }
}
