/*
 * Spaces grid items and paints the gaps. getItemOffsets reserves left, right and bottom space for
 * each item, and onDraw fills that space around each visible child with the paint colour. Builder
 * collects the colour, spans and last-row flag, and the constructor rounds the spans to whole
 * pixels once.
 */
package com.solvorix.claw.base.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格分割线：行与行之间 horizontalSpan 高，列与列之间 verticalSpan 宽，用 color 绘制
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int horizontalSpan;
    private final int verticalSpan;
    private final boolean showLastLine;
    private final Rect bounds = new Rect();

    private GridItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        // Rounded once here, so 2.5f becomes 3 and every offset stays an integer.
        horizontalSpan = Math.round(builder.horizontalSpan);
        verticalSpan = Math.round(builder.verticalSpan);
        showLastLine = builder.showLastLine;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed can report NO_POSITION; they get no spacing added here.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Layout managers other than GridLayoutManager are treated as one column, which gives zero
        // left and right offsets.
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int itemCount = state.getItemCount();
        // The column comes from position alone, which holds when each item takes one span.
        int column = position % spanCount;
        // Finds the size of the last row. With 7 items and 3 columns, (6 % 3) + 1 = 1, so only
        // position 6 is in the last row; with 6 items it is 3, so positions 3 to 5.
        boolean lastRow = position >= itemCount - ((itemCount - 1) % spanCount + 1);
        // Splits verticalSpan so each item gives up the same total width. With 3 columns and 30
        // px, the columns get left/right of 0/20, 10/10 and 20/0, each summing to 20 and leaving
        // 30 px between neighbours.
        outRect.left = column * verticalSpan / spanCount;
        outRect.right = verticalSpan - (column + 1) * verticalSpan / spanCount;
        // The last row gets no bottom gap unless showLastLine is set.
        outRect.bottom = lastRow && !showLastLine ? 0 : horizontalSpan;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // bounds is reused for every child, avoiding allocation during draw; it covers the
            // child plus its offsets and margins.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // The first rectangle fills the full-width strip below the child, corners included.
            // The next two fill the left and right strips only down to the child's bottom, so no
            // area is painted twice.
            c.drawRect(bounds.left, child.getBottom(), bounds.right, bounds.bottom, paint);
            c.drawRect(bounds.left, bounds.top, child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), bounds.top, bounds.right, child.getBottom(), paint);
        }
    }

    public static class Builder {
        /**
         * The defaults are a transparent colour, zero spans and no line after the last row, so an
         * unconfigured builder shows no visible spacing.
         */
        private int color = Color.TRANSPARENT;
        private float horizontalSpan;
        private float verticalSpan;
        private boolean showLastLine;

        public Builder(Context context) {
            //间距已由调用方换算为 px，颜色已解析，这里不需要 context
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setHorizontalSpan(float horizontalSpan) {
            this.horizontalSpan = horizontalSpan;
            return this;
        }

        public Builder setVerticalSpan(float verticalSpan) {
            this.verticalSpan = verticalSpan;
            return this;
        }

        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
