/*
 * Wraps the welcome screen's inflated root without exposing any child view, so bind performs no
 * lookups and accepts any view as root.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.solvorix.claw.R;

/** Binding of R.layout.activity_welcome. */
public final class ActivityWelcomeBinding implements ViewBinding {
    private final View rootView;

    private ActivityWelcomeBinding(View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        // Returns exactly the view given to bind, whether it was inflated here or supplied by the
        // caller.
        return rootView;
    }

    public static ActivityWelcomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityWelcomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only shapes the root's layout params. Attaching happens
        // afterwards through addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_welcome, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWelcomeBinding bind(View rootView) {
        return new ActivityWelcomeBinding(rootView);
    }
}
