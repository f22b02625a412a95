/*
 * Shows the feedback images the user picked in a grid, plus one trailing "add picture" cell while
 * there are fewer than four images. getDefItemCount adds the extra slot. getItem returns an empty
 * string for any position past the data. convert treats an empty path as the add cell, so the
 * placeholder goes through the same bind method as a real image. mData holds the list passed to
 * the constructor, and the count and placeholder checks read it.
 */
package com.solvorix.claw.user.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solvorix.claw.R;

import java.util.List;

public class SuggestImageAdapter extends BaseQuickAdapter<String, BaseViewHolder>
{

    private List<String> mData;



    public SuggestImageAdapter(List<String> data)
    {
        super(R.layout.item_suggest_image_list, data);
        mData = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, String path)
    {
        ImageView imageView = helper.getView(R.id.imageView);
        if (!TextUtils.isEmpty(path))
        {
            // Only real images get the delete icon. The add cell hides it, so the placeholder
            // never offers a delete action.
            helper.setVisible(R.id.iv_del,true);
            // 正常显示图片的条目
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // An 8 dp corner radius is converted to pixels, so the rounding looks the same on
            // every screen density.
            int radius = ConvertUtils.dp2px(8);
            RequestOptions options = new RequestOptions()
                    .transform(new RoundedCorners(radius));

            Glide.with(getContext())
                    .load(path)
                    .apply(options)
                    .into(imageView);

        }
        else
        {
            // 加号条目
            helper
                    .setImageResource(R.id.imageView, R.mipmap.icon_add_picture)
                    .setVisible(R.id.iv_del,false);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    /**
     * A null list gives one cell, the add cell. Sizes 0 to 3 give size + 1, so 2 images give 3
     * cells with the add cell at index 2. At 4 or more images no add cell is counted, so the grid
     * stops offering new picks.
     */
    @Override
    public int getDefItemCount()
    {
        if (mData == null)
        {
            return 1;
        }
        else
        {
            if (mData.size() < 4)
            {
                return mData.size() + 1;
            }
            else
            {
                return mData.size();
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 marks the cell whose index equals the list size, which is the add cell. Every
        // image cell is type 2.
        if (isShowAddItem(position)) // 如果是加号条目
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    /**
     * Any position at or past the data size, such as the add cell, returns "" so that convert
     * takes its add-cell branch.
     */
    @Override
    public String getItem(int position)
    {
        if (mData != null && position < mData.size())
        {
            return super.getItem(position);
        }
        else
        {
            return "";
        }
    }

    /**
     * Position equals the list size only for the extra cell, and that cell exists only while the
     * list holds fewer than four paths.
     */
    private boolean isShowAddItem(int position)
    {
        return position == mData.size();
    }


}
