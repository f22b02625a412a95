/*
 * Runs a feedback form that collects up to 500 characters of text, a category from a radio group
 * and optional images, then sends them through SuggestPresenter. Submitting with images shows a
 * loading state and asks the presenter to upload them first. The uploadFiles callback then joins
 * the returned strings with commas and submits the text with them. Without images the text is
 * submitted at once with an empty image string. mImagesList is the list the image adapter
 * displays, so every change to it is followed by an adapter notify. A successful submitSuggestion
 * callback closes the screen.
 */
package com.solvorix.claw.user;

import android.Manifest;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseActivity;
import com.solvorix.claw.databinding.ActivitySuggestBinding;
import com.solvorix.claw.user.adapter.SuggestImageAdapter;
import com.solvorix.claw.user.present.SuggestPresenter;
import com.solvorix.claw.user.viewmodel.ISuggestView;
import com.solvorix.claw.utils.ActivityCollector;
import com.solvorix.claw.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 反馈意见
 *
 */
public class SuggestActivity extends BaseActivity<ActivitySuggestBinding, SuggestPresenter>implements ISuggestView {

    /**
     * Local paths of the chosen images; the adapter is built on this same list, and submit uses
     * its size to decide whether an upload step is needed.
     */
    private List<String> mImagesList = new ArrayList<>();
    /**图片上传*/
    private SuggestImageAdapter imageAdapter;
    /**
     * Replaced in initView by the checked radio button and kept current by the group listener, so
     * submit always sends the latest choice.
     */
    String feedbackType="建议";
    /**
     * Scratch value that every calculateImageSize call resets and overwrites; only the returned
     * value is used.
     */
    double fileSizeMB;

    @Override
    public int getLayoutId() {
        return R.layout.activity_suggest;
    }

    @Override
    public void initView() {
        ActivityCollector.addActivity(this);
        initImmersionBar(R.color.main, false);
        initPhotoRlv();
        // 初始化默认选中类型
        feedbackType = getFeedbackTypeById(mViewBinding.rgFeedbackType.getCheckedRadioButtonId());
        mViewBinding.rgFeedbackType.setOnCheckedChangeListener((group, checkedId) -> {
            feedbackType = getFeedbackTypeById(checkedId);
        });

        // 设置输入限制（最大长度500）
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(500)};
        // The 500 here must match the "/500" denominator shown by the counter below.
        mViewBinding.etContent.setFilters(filters);
        // 监听输入内容变化，更新计数器
        mViewBinding.etContent.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Typing 12 characters shows "12/500"; the filter keeps the count from going past
                // 500.
                mViewBinding.tvConentCount.setText(s.length() + "/500");
            }
        });

        mViewBinding.tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is checked before any upload, so images are never sent without content.
                if(TextUtils.isEmpty(mViewBinding.etContent.getText().toString())){
                    ToastUtils.showToast("请填写反馈内容");
                    return;
                }
                // With images, submission is deferred to the uploadFiles callback; loading is
                // hidden there or in onLoadError.
                if(mImagesList.size()>0){
                    showLoading();
                    mPresenter.uploadFiles(mImagesList);
                }else{
                    mPresenter.submitSuggestion(mViewBinding.etContent.getText().toString(),"",feedbackType);
                }
            }
        });
    }

    /**
     * Any id other than the complaint or other buttons, including -1, gives "建议".
     */
    private String getFeedbackTypeById(int checkedId) {
        if (checkedId == R.id.rb_complaint) {
            return "投诉";
        } else if (checkedId == R.id.rb_other) {
            return "其他";
        }
        return "建议"; // 默认
    }
    @Override
    protected SuggestPresenter createPresenter() {
        return new SuggestPresenter();
    }


    private void initPhotoRlv(){
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mViewBinding.rclImg.setLayoutManager(mLayoutManager);
        // The adapter receives the activity's list, so removals and additions made here show up
        // once the adapter is notified.
        imageAdapter = new SuggestImageAdapter(mImagesList);
        imageAdapter.addChildClickViewIds(R.id.imageView,R.id.iv_del);
        imageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // A position equal to the data size is one past the last image, e.g. position 2 with
            // two images, so only that trailing slot opens the picker.
            if(view.getId()==R.id.imageView && position==imageAdapter.getData().size()){
                // With the media permission already granted, the picker opens directly; otherwise
                // ivPerssions is shown while the request runs.
                if (XXPermissions.isGranted(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    mViewBinding.ivPerssions.setVisibility(View.GONE);
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.setStyle(CropImageView.Style.RECTANGLE);
                    imagePicker.setCrop(false);//是否裁剪
                    imagePicker.setMultiMode(false);//多选
                    imagePicker.setShowCamera(false);//是否显示相机
                    imagePicker.setSelectLimit(1);//最多选择1张
                    Intent intent = new Intent(this, ImageGridActivity.class);
                    // Request code 100 must match the check in onActivityResult, or picked images
                    // are ignored.
                    startActivityForResult(intent, 100);
                }else {
                    mViewBinding.ivPerssions.setVisibility(View.VISIBLE);
                    XXPermissions.with(this)
                    // 申请单个权限
                    .permission(Manifest.permission.READ_MEDIA_IMAGES)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            mViewBinding.ivPerssions.setVisibility(View.GONE);
                            ImagePicker imagePicker = ImagePicker.getInstance();
                            imagePicker.setStyle(CropImageView.Style.RECTANGLE);
                            imagePicker.setCrop(false);//是否裁剪
                            imagePicker.setMultiMode(false);//多选
                            imagePicker.setShowCamera(false);//是否显示相机
                            imagePicker.setSelectLimit(1);
                            Intent intent = new Intent(SuggestActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent, 100);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // On denial the hint is hidden and the picker is not opened.
                            mViewBinding.ivPerssions.setVisibility(View.GONE);
                        }

                    });
                }
            }else if(view.getId()==R.id.iv_del){
                // The list is changed first, and then the adapter is told which position left.
                mImagesList.remove(position);
                imageAdapter.notifyItemRemoved(position);
            }
        });
        mViewBinding.rclImg.setAdapter(imageAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match before the picker's extra is read.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == 100) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if(images!=null){
                if(images.size()>0){
                    for(int i=0;i<images.size();i++){
                        //检查图片大小
                        double imageSizeMB = calculateImageSize(images.get(i).path);
                        // Strictly below 10: 5,242,880 bytes is 5.0 MB and is kept; exactly
                        // 10,485,760 bytes is 10.0 and is rejected with a toast.
                        if (imageSizeMB < 10) {
                            mImagesList.add(images.get(i).path);
                            imageAdapter.notifyDataSetChanged();
                        }else {
                            // 图片大小超过10MB
                            ToastUtils.showToast("每张图片需小于10MB，请重新上传");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the size in MB, or 0 when the file does not exist, so a missing path passes the 10
     * MB check.
     */
    private double calculateImageSize(String imagePath) {
        File file = new File(imagePath);
        fileSizeMB = 0;
        if (file.exists()) {
            long fileSizeBytes = file.length();
            // 转换成 MB (1MB = 1024 * 1024 字节)
            fileSizeMB = (double) fileSizeBytes / (1024 * 1024);
            Log.d("ImageInfo", "Path: " + imagePath + ", Size: " + fileSizeMB + " MB");
        }
        return fileSizeMB;

    }

    /**
     * Presenter callback after the upload; a null or empty result hides loading and submits
     * nothing.
     */
    @Override
    public void uploadFiles(List<String> result) {
        hideLoading();
        if(result!=null && result.size()>0){
            StringBuilder imageUrls = new StringBuilder();
            for (int i = 0; i < result.size() ; i++) {
                imageUrls.append(result.get(i));
                // Commas go only between entries, so ["a", "b"] becomes "a,b" with no trailing
                // comma.
                if(i < result.size() - 1){
                    imageUrls.append(",");
                }
            }
            // Text and type are read at callback time, so edits made during the upload are
            // included.
            mPresenter.submitSuggestion(mViewBinding.etContent.getText().toString(),imageUrls.toString(),feedbackType);
        }
    }

    @Override
    public void submitSuggestion(Object o) {
        ToastUtils.showToast("提交成功");
        // Runs only after the presenter reports success, which closes the form.
        finish();
    }

    @Override
    public void onLoadError(String message) {
        // Loading is cleared before the base class handles the error, so a failed upload or submit
        // does not leave the spinner showing.
        hideLoading();
        super.onLoadError(message);
    }
}
