/*
 * Gives typed access to the views of the feedback screen, from the type radio group and content
 * input to the image RecyclerView. Both inflate overloads end in bind. The constructor resolves
 * each view once through Views.find, so the fields are never null after construction, and a layout
 * lacking one of the ids fails right there.
 */
package com.solvorix.claw.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solvorix.claw.R;

/** Binding of R.layout.activity_suggest. */
public final class ActivitySuggestBinding implements ViewBinding {
    private final View rootView;
    public final RadioGroup rgFeedbackType;
    public final EditText etContent;
    public final TextView tvConentCount;
    public final TextView tvSubmit;
    public final RecyclerView rclImg;
    public final TextView ivPerssions;

    private ActivitySuggestBinding(View rootView) {
        this.rootView = rootView;
        rgFeedbackType = Views.find(rootView, R.id.rg_feedback_type);
        etContent = Views.find(rootView, R.id.et_content);
        tvConentCount = Views.find(rootView, R.id.tv_conent_count);
        tvSubmit = Views.find(rootView, R.id.tv_submit);
        rclImg = Views.find(rootView, R.id.rcl_img);
        ivPerssions = Views.find(rootView, R.id.iv_perssions);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivitySuggestBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySuggestBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by hand after inflation rather than by the inflater. With a
        // null parent that step would throw, so pass a container whenever attaching.
        View root = inflater.inflate(R.layout.activity_suggest, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySuggestBinding bind(View rootView) {
        return new ActivitySuggestBinding(rootView);
    }
}
