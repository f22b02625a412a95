/*
 * Robolectric unit tests of shared helpers, none of which uses the server: how RxSubscribe routes
 * a response envelope or an error, how DataUtils.initDataNew pages into a list, DesHelper's signed
 * parameters, NumberUtils, MyPagerAdapter swapping its fragments, and BaseFragment's visibility
 * hooks and presenter disposal. envelope parses JSON into a one-item Observable and route
 * subscribes to it, recording which callback ran. Refresh and Page are small subclasses that
 * expose the state the tests check.
 */
package com.solvorix.claw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.solvorix.claw.base.BaseFragment;
import com.solvorix.claw.base.BasePresenter;
import com.solvorix.claw.base.IBaseView;
import com.solvorix.claw.base.morefunction.viewpage.MyPagerAdapter;
import com.solvorix.claw.base.retrofitwithrxjava.net.BaseResponseBean;
import com.solvorix.claw.base.retrofitwithrxjava.net.DesHelper;
import com.solvorix.claw.base.retrofitwithrxjava.net.RxSubscribe;
import com.solvorix.claw.base.utils.NumberUtils;
import com.solvorix.claw.databinding.ItemIntegralRecordBinding;
import com.solvorix.claw.utils.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * The rules the screens rest on: the API envelope's routing, list paging, the signed request parameters, number
 * helpers, fragment pages and their presenters.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String route(Observable<BaseResponseBean<String>> answer, CompositeDisposable disposables) {
        // A one-element array lets the anonymous subscriber write the result; Observable.just and
        // Observable.error emit during subscribe, so it is set before the return.
        String[] seen = new String[1];
        answer.subscribe(new RxSubscribe<BaseResponseBean<String>>(disposables) {
            @Override
            protected void onSuccess(BaseResponseBean<String> data) {
                seen[0] = "ok:" + data.getData();
            }

            @Override
            protected void onFail(String errorMsg) {
                seen[0] = "fail:" + errorMsg;
            }
        });
        return seen[0];
    }

    private static Observable<BaseResponseBean<String>> envelope(String json) {
        // The TypeToken keeps the String type argument, so data is parsed as a String.
        return Observable.just(new Gson().<BaseResponseBean<String>>fromJson(json,
                new TypeToken<BaseResponseBean<String>>() { }.getType()));
    }

    @Test
    public void envelopeCodeRoutesToSuccessOrReadableFailure() {
        CompositeDisposable disposables = new CompositeDisposable();
        // Code 200 goes to onSuccess with data; 400 fails with the server's msg; 401 with no msg
        // fails with text naming the code; an IOException fails with the network message.
        assertEquals("ok:sid", route(envelope("{\"code\":200,\"msg\":\"success\",\"data\":\"sid\"}"), disposables));
        assertEquals("fail:验证码错误", route(envelope("{\"code\":400,\"msg\":\"验证码错误\"}"), disposables));
        assertTrue(route(envelope("{\"code\":401}"), disposables).contains("401"));
        assertEquals("fail:网络连接失败，请检查网络", route(Observable.error(new IOException("refused")), disposables));
    }

    /**
     * Exposes SmartRefreshLayout's protected load-more flag so the paging test can read it.
     */
    static class Refresh extends SmartRefreshLayout {
        Refresh() {
            super(RuntimeEnvironment.getApplication());
        }

        boolean loadsMore() {
            return mEnableLoadMore;
        }
    }

    @Test
    public void pagesFillTheAdapterListInPlace() {
        List<Integer> shown = new ArrayList<>();
        Refresh refresh = new Refresh();
        View empty = new View(RuntimeEnvironment.getApplication());
        List<Integer> full = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);

        // Ten items, which the helper counts as a full page, fill the list, keep load-more on and
        // hide the empty view.
        DataUtils.initDataNew(1, shown, full, null, refresh, empty);
        assertEquals(10, shown.size());
        assertTrue(refresh.loadsMore());
        assertEquals(View.GONE, empty.getVisibility());

        // Page 2 appends to the same list: 10 + 2 = 12 items, with 11 at index 10.
        DataUtils.initDataNew(2, shown, Arrays.asList(11, 12), null, refresh, empty);
        assertEquals(12, shown.size());
        assertEquals(11, (int) shown.get(10));
        assertFalse("a short page is the last one", refresh.loadsMore());

        // A null page 1 clears the list and shows the empty view.
        DataUtils.initDataNew(1, shown, null, null, refresh, empty);
        assertTrue("page 1 starts over", shown.isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void signedParamsDecryptToKeySortedJson() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", "13800001234");
        params.put("code", "1234");
        HashMap<String, Object> nested = new HashMap<>();
        nested.put("z", 1);
        nested.put("a", 2);
        params.put("device", nested);

        // Signs the parameters for this path; decoding "params" must give JSON with keys sorted at
        // every level: code, device, phone, and inside device a before z.
        HashMap<String, Object> signed = DesHelper.encode(params, "userInfo/login");

        assertEquals("{\"code\":\"1234\",\"device\":{\"a\":2,\"z\":1},\"phone\":\"13800001234\"}",
                DesHelper.decode((String) signed.get("params")));
        assertFalse(((String) signed.get("sign")).isEmpty());
    }

    @Test
    public void numbersAreCheckedClearedAndRounded() {
        // Letters fail the check; a leading minus sign and a decimal point pass.
        assertFalse(NumberUtils.isNumeric("1a5"));
        assertTrue(NumberUtils.isNumeric("-1.5"));
        assertEquals("62220200", NumberUtils.clearNumberSpace("6222 0200"));
        // The double 1.005 is stored just below 1.005, so "1.01" shows the rounding does not work
        // on the exact binary value; 1.1 is padded to "1.10".
        assertEquals("1.01", NumberUtils.keep2Decimal(1.005));
        assertEquals("1.10", NumberUtils.keep2Decimal(1.1));
    }

    @Test
    public void pagerShowsTheFragmentsOfEachSetup() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A ViewPager hosting fragments needs a view id, which the fragment transactions use as
        // their container.
        pager.setId(R.id.adv_viewpager);
        activity.setContentView(pager);
        MyPagerAdapter adapter = new MyPagerAdapter(activity.getSupportFragmentManager());
        Fragment old = new Fragment();
        Fragment fresh = new Fragment();
        adapter.setupData(Arrays.asList(old), Arrays.asList("old"));
        pager.setAdapter(adapter);
        // Runs the fragment transactions the adapter queued so the first page is added.
        shadowOf(Looper.getMainLooper()).idle();

        // A second setupData must replace the shown page: the new fragment added, the old one
        // removed.
        adapter.setupData(Arrays.asList(fresh), Arrays.asList("new"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fresh, adapter.getItem(0));
        assertTrue(fresh.isAdded());
        assertFalse("the dropped page is released", old.isAdded());
    }

    /**
     * Minimal BaseFragment with a layout and an empty presenter; it records whether the
     * first-visible hook ever ran without a binding.
     */
    public static class Page extends BaseFragment<ItemIntegralRecordBinding, BasePresenter<IBaseView>> {
        boolean shownWithoutView;

        @Override
        public int getLayoutId() {
            return R.layout.item_integral_record;
        }

        @Override
        protected BasePresenter<IBaseView> createPresenter() {
            return new BasePresenter<IBaseView>() { };
        }

        @Override
        public void initView() {
        }

        @Override
        public void onFragmentFirstVisible() {
            // The |= keeps the flag true once any call saw no binding.
            shownWithoutView |= mViewBinding == null;
        }
    }

    @Test
    public void fragmentOnTheBackStackWaitsForItsViewAndDropsItsOldCalls() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Page page = new Page();
        // commitNow adds the fragment at once, so its presenter exists for the next step.
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        Disposable call = Disposables.empty();
        // Registers a call with the presenter as an in-flight request would be.
        page.mPresenter.mSubscriptionList.add(call);
        // Replacing with a back-stack entry destroys the page's view but keeps the fragment.
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();

        // Becoming visible while the view is gone must not run the visibility hooks.
        page.setUserVisibleHint(true);
        assertFalse("visibility hooks ran without a view", page.shownWithoutView);
        // Popping brings the page back with a new view; the call registered under the old view
        // must be disposed by then.
        fm.popBackStackImmediate();
        assertTrue("the old view's call is released", call.isDisposed());
    }
}
