/*
 * Checks the points records screen (IntegralRecordActivity). The drawer entry is refused until the
 * profile with the score has arrived. After that, the screen shows the total, and its three tab
 * fragments page records from the server, adding page two on a pull-up and reloading page one on a
 * pull-down. Records are made by sending relay messages through call with the signed-in token.
 * drag fakes finger gestures on the SmartRefreshLayout, and list waits for a fragment of a given
 * type to have a view, then returns its rv_banana_record list.
 */
package com.solvorix.claw.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.solvorix.claw.ClawTestSupport;
import com.solvorix.claw.R;
import com.solvorix.claw.chat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PointsTest extends ClawTestSupport {

    @Test
    public void pointsFromDrawerPageByTab() throws Exception {
        String token = signIn("13900001111");
        // Eleven sends give the numbers checked below: the total reads 9, which matches a start of
        // 20 less 11. The all tab holds 12 records, shown as pages of 10 and 2, and the uses tab's
        // first page shows 10.
        for (int i = 0; i < 11; i++) {
            call("coworkRelay/sendMessage", "{\"message\":\"m" + i + "\"}", token);
        }
        MainActivity main;
        // While this block holds the server's lock the profile request gets no answer, so the tap
        // must give the wait toast and start nothing.
        synchronized (server) { // the server answers nothing yet: tapping the points row before the profile does nothing
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.ll_integral_layout).performClick();
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("用户信息获取中，请稍后再试", toastText());
        // The drawer score appears only once the profile answer arrives; after that the same row
        // opens the records screen.
        waitUntil("points in drawer", () -> "积分: 9".contentEquals(((TextView) main.findViewById(R.id.tv_score_count)).getText()));
        main.findViewById(R.id.ll_integral_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        IntegralRecordActivity points = Robolectric.buildActivity(IntegralRecordActivity.class, intent).setup().get();
        assertEquals("总积分: 9", ((TextView) points.findViewById(R.id.tv_my_integral_count)).getText().toString());

        RecyclerView all = list(points, IntegralAllRecordFragment.class);
        waitUntil("page 1 of all", () -> all.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = (SmartRefreshLayout) all.getParent();
        // Scrolling to the last of the 10 rows first lets the upward drag (dy -1500) count as a
        // load-more gesture.
        all.scrollToPosition(9);
        drag(refresh, -1500);
        waitUntil("page 2 appended", () -> all.getAdapter().getItemCount() == 12);

        TabLayout tabs = points.findViewById(R.id.xTablayout);
        // Tab 2 is the gains list (IntegralGetRecordFragment) and tab 1 the uses list; the child
        // count check makes sure a row is bound before its text is read.
        tabs.getTabAt(2).select();
        RecyclerView got = list(points, IntegralGetRecordFragment.class);
        waitUntil("gains", () -> got.getAdapter().getItemCount() == 1 && got.getChildCount() == 1);
        TextView gain = got.getChildAt(0).findViewById(R.id.tv_score);
        assertEquals("+20", gain.getText().toString());
        // Gains are drawn in #4080FF with a + sign, uses in #FF6E6E with a - sign.
        assertEquals(Color.parseColor("#4080FF"), gain.getCurrentTextColor());

        tabs.getTabAt(1).select();
        RecyclerView used = list(points, IntegralUseRecordFragment.class);
        waitUntil("uses", () -> used.getAdapter().getItemCount() == 10 && used.getChildCount() > 0);
        TextView use = used.getChildAt(0).findViewById(R.id.tv_score);
        assertEquals("-1", use.getText().toString());
        assertEquals(Color.parseColor("#FF6E6E"), use.getCurrentTextColor());
    }

    @Test
    public void emptyTabShowsEmptyViewAndPullDownReloadsFirstPage() throws Exception {
        String token = signIn("13900002222");
        // The score extra 20 is passed directly, skipping the drawer, for a fresh account with no
        // sends yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntegralRecordActivity.class).putExtra("score", "20");
        IntegralRecordActivity points = Robolectric.buildActivity(IntegralRecordActivity.class, intent).setup().get();
        RecyclerView all = list(points, IntegralAllRecordFragment.class);
        RecyclerView used = list(points, IntegralUseRecordFragment.class);
        // A fresh account has one record in the all tab, while the uses tab shows its empty view;
        // the all tab's empty view must stay GONE.
        waitUntil("both tabs loaded", () -> all.getAdapter().getItemCount() == 1
                && ((View) used.getParent().getParent()).findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ((View) all.getParent().getParent()).findViewById(R.id.ll_empty).getVisibility());

        SmartRefreshLayout refresh = (SmartRefreshLayout) all.getParent();
        // With only one record there is no further page, so a pull-up leaves the layout in
        // RefreshState.None.
        drag(refresh, -1500);
        assertEquals(RefreshState.None, refresh.getState());

        for (int i = 0; i < 11; i++) {
            call("coworkRelay/sendMessage", "{\"message\":\"m" + i + "\"}", token);
        }
        // After 11 new sends, a pull-down reloads page one, which fills to the page size of 10.
        drag(refresh, 1500);
        waitUntil("page 1 reloaded", () -> all.getAdapter().getItemCount() == 10);
        all.scrollToPosition(9);
        // Lets the pull-down's pending main-thread work run out before the next gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(refresh, -1500);
        waitUntil("page 2 appended", () -> all.getAdapter().getItemCount() == 12);
    }

    /** A finger put down in the middle of view and moved by dy pixels (negative: up), then lifted. */
    static void drag(View view, int dy) {
        // All event times count from the same down time t, so the gesture lasts 220 ms in total.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty MOVE events 10 ms apart, each a twentieth further: for dy -1500 the finger rises
        // 75 px per step.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static RecyclerView list(IntegralRecordActivity activity, Class<? extends Fragment> type) {
        // Tab fragments are attached and inflated asynchronously, so their views may not exist yet
        // when the activity is set up.
        waitUntil(type.getSimpleName(), () -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.rv_banana_record);
            }
        }
        // Reached only if the fragment left the manager between the wait and the loop.
        throw new AssertionError(type);
    }
}
