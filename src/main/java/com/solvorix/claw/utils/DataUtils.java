/*
 * Merges one page of results into a list that already backs an adapter, then updates the refresh
 * layout and the empty view.
 */
package com.solvorix.claw.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据填充：list 是已交给 adapter 的列表，原地更新
 */
public class DataUtils {

    //与接口请求的 pageSize 一致
    private static final int PAGE_SIZE = 10;

    public static <T> void initDataNew(int pageNum, List<T> list, List<T> page, RecyclerView.Adapter<?> adapter, RefreshLayout refreshLayout, View emptyView) {
        // Copied before list is cleared, so a page that is the same object as list survives the
        // clear, and a null page counts as empty.
        List<T> data = page == null ? new ArrayList<>() : new ArrayList<>(page);
        if (pageNum == 1) {
            list.clear();
        }
        list.addAll(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (refreshLayout != null) {
            // Example: page 2 returning 7 rows appends them, ends both the refresh and load-more
            // states and disables further loading, since 7 < 10.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            //不足一页即没有更多，关闭加载更多
            refreshLayout.setEnableLoadMore(data.size() >= PAGE_SIZE);
        }
        isShowEmpty(list, emptyView);
    }

    public static void isShowEmpty(List<?> list, View emptyView) {
        if (emptyView != null) {
            emptyView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
