package com.solvorix.claw.databinding;

import android.view.View;

final class Views {

    private Views() {
    }

    /** The view with this id in root (root itself included), as generated bindings require it to be there. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }
}
