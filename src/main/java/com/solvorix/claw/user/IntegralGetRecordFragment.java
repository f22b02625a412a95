/*
 * Shows a paged list of point records for changeType 1, the "获得" tab of IntegralRecordActivity, in
 * a one-column vertical grid with no visible gaps. The first page is requested as soon as the view
 * is set up. Pull-to-refresh resets to page 1 and load-more moves to the next page, each asking
 * IntegralPresenter again. Results come back through getUserIntegralRecord, which hands the shared
 * list, the adapter and the refresh and empty views to DataUtils.initDataNew.
 */
package com.solvorix.claw.user;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseFragment;
import com.solvorix.claw.base.utils.GridItemDecoration;
import com.solvorix.claw.base.utils.ScreenUtils;
import com.solvorix.claw.databinding.FragmentIntegralRecordBinding;
import com.solvorix.claw.user.adapter.IntegralRecordAdapter;
import com.solvorix.claw.user.bean.UserIntegralRecordBean;
import com.solvorix.claw.user.present.IntegralPresenter;
import com.solvorix.claw.user.viewmodel.IIntegralView;
import com.solvorix.claw.utils.DataUtils;

import java.util.ArrayList;

public class IntegralGetRecordFragment extends BaseFragment<FragmentIntegralRecordBinding,IntegralPresenter> implements IIntegralView {

    private IntegralRecordAdapter integralRecordAdapter;
    /**
     * The adapter gets this one list instance, so this object and the one given to DataUtils must
     * stay the same.
     */
    private ArrayList<UserIntegralRecordBean.RecordsBean> recordsBeans = new ArrayList<>();
    /**
     * Page counter sent with every request; it starts at 1 and is read again when a response
     * arrives.
     */
    private int pageNum=1;
    /**
     * Filter value sent with every request; the other two record fragments send 0 and 2.
     */
    private int changeType=1;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_integral_record;
    }

    @Override
    public void initView() {
        mPresenter.getUserIntegralRecord(pageNum,changeType);
        //grid分割线
        GridItemDecoration itemDecoration = new GridItemDecoration.Builder(requireContext())
                .setColor(getResources().getColor(R.color.transparent)) //设置颜色
                .setHorizontalSpan(ScreenUtils.dip2px(getContext(), 0f)) //设置竖向间隔
                .setVerticalSpan(ScreenUtils.dip2px(getContext(), 0f)) //设置横向间隔
                .setShowLastLine(false) //设置最后一行是否显示
                .build();
        // A span count of 1 makes the grid lay out as a single vertical list.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(), 1);
        mGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mViewBinding.rvBananaRecord.setLayoutManager(mGridLayoutManager);
        mViewBinding.rvBananaRecord.addItemDecoration(itemDecoration);
        // The third argument is 0 here, as on the all-records tab, while the consumption tab
        // passes 1.
        integralRecordAdapter = new IntegralRecordAdapter(getContext(),getActivity(),0);
        integralRecordAdapter.setDataList(recordsBeans);
        mViewBinding.rvBananaRecord.setAdapter(integralRecordAdapter);

        mViewBinding.smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // Reset before the request so the response handler passes page 1 along with the new
            // data.
            pageNum=1;
            mPresenter.getUserIntegralRecord(pageNum,changeType);
            // 停止刷新数据
            if (mViewBinding.smartRefreshLayout != null) {
                mViewBinding.smartRefreshLayout.finishRefresh();
                mViewBinding.smartRefreshLayout.finishLoadMore();
            }
        });
        mViewBinding.smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // The counter grows before the request, so the handler reads the page just asked for:
            // from page 1, one load-more sends page 2 and later reports 2.
            pageNum++;
            mPresenter.getUserIntegralRecord(pageNum,changeType);
        });
    }

    @Override
    protected IntegralPresenter createPresenter() {
        return new IntegralPresenter();
    }

    @Override
    public void getUserIntegralRecord(UserIntegralRecordBean data) {
        // Expects a non-null data object, since getRecords is called on it directly.
        DataUtils.initDataNew(pageNum,recordsBeans,data.getRecords(),integralRecordAdapter,mViewBinding.smartRefreshLayout,mViewBinding.llEmpty);
    }

}
