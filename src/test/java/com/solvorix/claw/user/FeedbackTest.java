/*
 * Drives the feedback screen (SuggestActivity) through its image grid, content checks and
 * submission against the test server, then reads what the server stored. The three helpers work
 * together: image writes a file of an exact size, pick taps the last grid cell and answers the
 * ImageGridActivity start with that file, and item scrolls the grid until a view holder exists at
 * a position. Tests grant READ_MEDIA_IMAGES before picking. Later calls to pick depend on the
 * grid's last cell being the add cell.
 */
package com.solvorix.claw.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.solvorix.claw.ClawTestSupport;
import com.solvorix.claw.R;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.chat.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ClawTestSupport {

    @Test
    public void feedbackFromDrawerUploadsImagesThenSubmits() throws Exception {
        signIn("13700001111");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_help_suggestion).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class, intent).setup().get();

        // Submitting with no content must be refused with a toast before anything else is filled
        // in.
        suggest.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写反馈内容", toastText());

        // The complaint button sets feedbackType 投诉; the text-only test below shows 建议 when no
        // type is chosen.
        suggest.findViewById(R.id.rb_complaint).performClick();
        ((EditText) suggest.findViewById(R.id.et_content)).setText("闪退了");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        pick(suggest, image("a.png", 100));
        pick(suggest, image("b.png", 200));
        suggest.findViewById(R.id.tv_submit).performClick();
        waitUntil("feedback stored", () -> server.feedback().size() == 1);
        Map<String, Object> sent = server.feedback().get(0);
        assertEquals("投诉", sent.get("feedbackType"));
        assertEquals("闪退了", sent.get("content"));
        // Images travel as one comma-joined string of uploaded URLs, in pick order: a.png first,
        // then b.png.
        String[] urls = ((String) sent.get("images")).split(",");
        assertEquals(2, urls.length);
        assertTrue(urls[0].endsWith("a.png") && urls[1].endsWith("b.png"));
        waitUntil("closed", suggest::isFinishing);
        assertEquals("提交成功", toastText());
    }

    @Test
    public void imagesUnder10MbAtMost4ContentCappedUploadFailureLeavesScreenUsable() throws Exception {
        signIn("13700002222");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        RecyclerView images = suggest.findViewById(R.id.rcl_img);
        // 10 * 1024 * 1024 + 1 = 10485761 bytes, one byte over the 10 MB limit, so this pick is
        // refused with a toast and adds nothing.
        pick(suggest, image("big.png", 10 * 1024 * 1024 + 1));
        assertEquals("每张图片需小于10MB，请重新上传", toastText());
        for (int i = 0; i < 4; i++) {
            pick(suggest, image(i + ".png", 10));
        }
        // Four images and no extra cell: once four are picked, the add cell is gone, which is the
        // cap in the test name.
        assertEquals(4, images.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(images, 3).findViewById(R.id.iv_del).getVisibility());
        // Deleting the first image still leaves four items: three images plus the add cell
        // returning at position 3, whose delete icon is INVISIBLE.
        item(images, 0).findViewById(R.id.iv_del).performClick();
        assertEquals(4, images.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, item(images, 3).findViewById(R.id.iv_del).getVisibility());

        EditText content = suggest.findViewById(R.id.et_content);
        // Builds 600 copies of 字 from a zero-filled char array; the field keeps 500 and the
        // counter reads 500/500.
        content.setText(new String(new char[600]).replace('\0', '字'));
        assertEquals(500, content.length());
        assertEquals("500/500", ((TextView) suggest.findViewById(R.id.tv_conent_count)).getText().toString());

        // Overwrites the stored token so the image upload is refused; the screen must then close
        // its dialog, stay open and send no feedback.
        MMKVUtils.put("token", "expired", false);
        suggest.findViewById(R.id.tv_submit).performClick();
        waitUntil("upload refused", () -> "登录已失效，请重新登录".equals(toastText()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(suggest.isFinishing());
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void textOnlyFeedbackHasDefaultTypeAndNoImages() throws Exception {
        signIn("13700003333");
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) suggest.findViewById(R.id.et_content)).setText("很好用");
        suggest.findViewById(R.id.tv_submit).performClick();
        waitUntil("feedback stored", () -> server.feedback().size() == 1);
        assertEquals("建议", server.feedback().get(0).get("feedbackType"));
        // With no images picked the request has no images key at all, not an empty one.
        assertFalse(server.feedback().get(0).containsKey("images"));
    }

    /** Taps the "+" item, answers the picker with one image. */
    static void pick(SuggestActivity suggest, File file) {
        RecyclerView images = suggest.findViewById(R.id.rcl_img);
        // The last adapter position is the add cell, since images come before it.
        item(images, images.getAdapter().getItemCount() - 1).findViewById(R.id.imageView).performClick();
        Intent pick = shadowOf(suggest).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(file.getPath()));
        // Delivers the picker's answer with resultCode 1004 and the chosen items under
        // extra_result_items, matched to the picker intent just started.
        shadowOf(suggest).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
    }

    /** The item view at position, scrolled into view. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only requests a layout, so findViewHolderForAdapterPosition stays null
        // until the list has been laid out.
        waitUntil("item " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static File image(String name, long bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file to exactly bytes without writing content, which is all the
            // size check needs.
            raf.setLength(bytes);
        }
        return file;
    }
}
