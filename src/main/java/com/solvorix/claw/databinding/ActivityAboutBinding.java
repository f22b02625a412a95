/*
 * View binding for activity_about. inflate builds the layout, bind wraps an existing root, and the
 * private constructor looks up each view once through Views.find into a public final field.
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

/** Binding of R.layout.activity_about. */
public final class ActivityAboutBinding implements ViewBinding {
    private final View rootView;
    public final TextView tvVersion;
    public final RelativeLayout rlUpdateVersion;
    public final RelativeLayout rlUserXieyi;
    public final RelativeLayout rlPrivateXieyi;

    private ActivityAboutBinding(View rootView) {
        // Each final field must be assigned here exactly once, so adding a view means adding both
        // a field and its lookup.
        this.rootView = rootView;
        tvVersion = Views.find(rootView, R.id.tv_version);
        rlUpdateVersion = Views.find(rootView, R.id.rl_update_version);
        rlUserXieyi = Views.find(rootView, R.id.rl_user_xieyi);
        rlPrivateXieyi = Views.find(rootView, R.id.rl_private_xieyi);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityAboutBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes cannot become layout params, so the root
        // gets default params when it is added later.
        return inflate(inflater, null, false);
    }

    public static ActivityAboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false, so the returned view is the layout root. The parent
        // only supplies layout params, and addView attaches the root afterwards when requested.
        View root = inflater.inflate(R.layout.activity_about, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAboutBinding bind(View rootView) {
        return new ActivityAboutBinding(rootView);
    }
}
