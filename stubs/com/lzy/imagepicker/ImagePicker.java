/**
 * Stand-in for jeasonlzy's ImagePicker (com.lzy.widget:imagepicker, not served here): the picker settings
 * that ui.ImageGridActivity reads; it answers RESULT_CODE_ITEMS with the ImageItems under EXTRA_RESULT_ITEMS.
 * Every caller turns the camera and cropping off: the stand-in has neither, and their setters only take the calls.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.view.CropImageView;

public final class ImagePicker {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final int RESULT_CODE_ITEMS = 1004;

    private static final ImagePicker INSTANCE = new ImagePicker();

    private boolean multiMode;
    private int selectLimit = 1;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setStyle(CropImageView.Style style) {
    }

    public void setCrop(boolean crop) {
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setShowCamera(boolean showCamera) {
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }
}
