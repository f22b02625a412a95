/**
 * Stand-in for jeasonlzy's ImagePicker (com.lzy.widget:imagepicker, not served here): the picker settings
 * that ui.ImageGridActivity reads; it answers RESULT_CODE_ITEMS with the ImageItems under EXTRA_RESULT_ITEMS.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.view.CropImageView;

public final class ImagePicker {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final int RESULT_CODE_ITEMS = 1004;

    private static final ImagePicker INSTANCE = new ImagePicker();

    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private boolean crop;
    private boolean multiMode;
    private boolean showCamera;
    private int selectLimit = 1;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }
}
