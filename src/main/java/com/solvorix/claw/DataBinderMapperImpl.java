/*
 * Turns layout tags and layout resource ids into the binding classes for the app's four item
 * layouts. getLayoutId maps a root view's tag to a layout id. getDataBinder then maps that id and
 * the root view to a new binding object. convertBrIdToString names binding variable ids.
 */
package com.solvorix.claw;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solvorix.claw.databinding.ItemAiModelRecommendListBinding;
import com.solvorix.claw.databinding.ItemChatListBinding;
import com.solvorix.claw.databinding.ItemIntegralRecordBinding;
import com.solvorix.claw.databinding.ItemModelListBinding;

/** Maps the app's four data-binding layouts to their binding classes. */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Parallel to LAYOUT_IDS: the name at index i and the id at index i describe the same layout,
     * so both arrays must keep the same order and length.
     */
    private static final String[] LAYOUT_NAMES = {
            "item_ai_model_recommend_list", "item_chat_list", "item_integral_record", "item_model_list"};

    private static final int[] LAYOUT_IDS = {
            R.layout.item_ai_model_recommend_list, R.layout.item_chat_list, R.layout.item_integral_record, R.layout.item_model_list};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.item_ai_model_recommend_list) {
            return new ItemAiModelRecommendListBinding(component, view);
        } else if (layoutId == R.layout.item_chat_list) {
            return new ItemChatListBinding(component, view);
        } else if (layoutId == R.layout.item_integral_record) {
            return new ItemIntegralRecordBinding(component, view);
        } else if (layoutId == R.layout.item_model_list) {
            return new ItemModelListBinding(component, view);
        }
        // Any other layout id yields null, meaning this mapper has no binding for it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null; // no layout has a <merge> root
    }

    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < LAYOUT_NAMES.length; i++) {
            // Tags have the form layout/<name>_0, so the tag layout/item_chat_list_0 matches index
            // 1 and yields R.layout.item_chat_list; a null tag fails every equals check.
            if (("layout/" + LAYOUT_NAMES[i] + "_0").equals(tag)) {
                return LAYOUT_IDS[i];
            }
        }
        // 0 signals that the tag names none of these layouts.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Every nonzero id returns null.
        return localId == 0 ? "_all" : null; // BR._all is the only BR id
    }
}
