/** Stand-in for jeasonlzy's ImagePicker (com.lzy.widget:imagepicker, not served here): the crop frame styles. */
package com.lzy.imagepicker.view;

public final class CropImageView {

    private CropImageView() {
    }

    /**
     * Only RECTANGLE here; the library's Style also has CIRCLE, and its CropImageView is an
     * ImageView, not a holder class.
     */
    public enum Style {
        /** A square frame: the crop keeps the centered square of the image. */
        RECTANGLE
    }
}
