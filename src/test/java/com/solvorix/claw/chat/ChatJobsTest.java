/*
 * Drives MainActivity end to end under Robolectric against the shared relay server from
 * ClawTestSupport. Each test signs in, may seed sessions on the server, opens the screen with
 * open(), then clicks views, sends touches and permission or picker results, and checks both the
 * screen and what the server received. The helpers bridge the framework: item() forces a
 * RecyclerView layout so its holders exist, grant() and pick() answer requests the activity
 * started, and textOf() chooses the text view by list. State fed from the server is asserted
 * through labelled waitUntil conditions, because it arrives asynchronously.
 */
package com.solvorix.claw.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.iflytek.sparkchain.core.asr.ASR;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.solvorix.claw.ClawTestSupport;
import com.solvorix.claw.R;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.chat.adapter.ChatAdapter;
import com.solvorix.claw.chat.bean.ChatHistoryListBean;
import com.solvorix.claw.databinding.ActivityAiBinding;
import com.solvorix.claw.user.adapter.SuggestImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


/** MainActivity after signing in, against the stand-in relay server. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ClawTestSupport {
    /**
     * Phone number every test signs in with. open() waits for the server to report this phone's
     * app as connected, and for a nickname ending in its last four digits.
     */
    private static final String PHONE = "13800000001";

    /**
     * Builds and fully sets up MainActivity, then waits until the profile nickname has loaded and
     * the server sees this phone's app connected. Tests therefore start from a loaded, connected
     * screen.
     */
    private MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("profile and relay", () -> "用户0001".contentEquals(main.mViewBinding.tvNickName.getText())
                && server.appConnected(PHONE));
        return main;
    }

    /** A conversation made on the server (as from another device), its reply streamed to the end. */
    private void seed(String token, String message, String extraJson) throws Exception {
        // Polls listAllSessions up to 100 times, 50 ms apart (about 5 s), until no session reports
        // running, so the seeded reply is complete before the activity loads it. At the cap it
        // returns without failing.
        call("coworkRelay/sendMessage", "{\"message\":\"" + message + "\"" + extraJson + "}", token);
        for (int i = 0; i < 100 && call("coworkRelay/listAllSessions", "{}", token).contains("\"running\""); i++) {
            Thread.sleep(50);
        }
    }

    private static List<ChatHistoryListBean.MessagesBean> messages(MainActivity main) {
        // Reads the adapter's own messages list, so counts reflect the data and not how many rows
        // are laid out.
        return ((ChatAdapter) main.mViewBinding.rvAiChat.getAdapter()).messages;
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing has been copied yet; otherwise the first clip item's text.
        return cm.getPrimaryClip() == null ? null : cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static int iconOf(ImageView view) {
        // The resource id the drawable was created from, via Robolectric's shadow, so status icons
        // can be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static View item(RecyclerView list, int position) {
        // Measuring at 1080 px wide and at most 1920 px tall, then laying out, makes the list bind
        // holders right away. Without it, findViewHolderForAdapterPosition returns null for rows
        // not yet laid out, and a row below what fits in 1920 px would still fail the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        return holder.itemView;
    }

    private static String textOf(RecyclerView list, int position) {
        // Rows of the session history list show their text in tv_title; the other lists here use
        // message_text.
        int id = list.getId() == R.id.rv_ai_chat_history ? R.id.tv_title : R.id.message_text;
        return ((TextView) item(list, position).findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Answers the system's permission request as the user granting it. */
    private static void grant(MainActivity main, String permission) {
        // Checks that the most recent request asked for this permission first, before answering
        // it.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity(); // the system's permission screen
        // The shadow application grants the permission before the result is delivered, so any
        // permission check the activity makes in its callback sees it granted.
        shadowOf(main.getApplication()).grantPermissions(permission);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Answers the image picker the image button started with these files. */
    private static void pick(MainActivity main, String... paths) {
        // Consumes the picker launch, so later getNextStartedActivity calls see only newer starts,
        // and checks that it targets the picker grid.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : paths) {
            items.add(new ImageItem(path));
        }
        // Returns the paths as picker items, using the picker's own result code and extra key.
        shadowOf(main).receiveResult(started, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
    }

    private static String image() throws Exception {
        // Writes a real 40x30 PNG so the app has a decodable image. The "photo" prefix is later
        // asserted in the uploaded name, and the file is deleted when the JVM exits.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Alternating key/value arguments go into an insertion-ordered map. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, and the event goes straight to
        // the view instead of through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void chatHomeShowsProfileOnlineStateModelsAndSiteLink() throws Exception {
        signIn(PHONE);
        MainActivity main = open();
        ActivityAiBinding b = main.mViewBinding;
        // Profile fields come from the server: a non-member with 20 points and the online icon.
        assertEquals("非会员", b.tvMemberStatus.getText().toString());
        assertEquals("积分: 20", b.tvScoreCount.getText().toString());
        assertEquals(R.mipmap.icon_online_status_logo, iconOf(b.ivOnlineStatus));
        // The models load separately from the profile, so the first model's label is waited for.
        waitUntil("models", () -> "DeepSeek".contentEquals(b.tvModelName.getText()));

        b.llModelChoose.performClick();
        PopupWindow popup = latestPopup();
        RecyclerView models = popup.getContentView().findViewById(R.id.rv_model);
        // Three models are offered. Picking the second updates the label, closes the popup, and
        // its id goes with the next sent message.
        assertEquals(3, models.getAdapter().getItemCount());
        item(models, 1).performClick();
        assertEquals("通义千问", b.tvModelName.getText().toString());
        assertFalse(popup.isShowing());
        b.inputText.setText("你好");
        b.sendButton.performClick();
        waitUntil("message sent", () -> server.sentMessages().size() == 1);
        assertEquals("qwen-max", server.sentMessages().get(0).get("modelId"));

        // The add button starts a new chat, whose first recommendation opens the bottom panel
        // containing the site link.
        b.ivAdd.performClick();
        item(b.rvChatRecommand, 0).performClick();
        assertEquals(View.VISIBLE, b.rlBottomDialog.getVisibility());
        Spanned link = (Spanned) b.tvUrlSkip.getText();
        // Calls the link's first ClickableSpan as a tap would; it copies the address to the
        // clipboard and toasts.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(b.tvUrlSkip);
        assertEquals("https://www.sample-site.example", clipboard());
        assertEquals("复制成功", toastText());
    }

    @Test
    public void sessionsListShowTapNewAndDelete() throws Exception {
        String token = signIn(PHONE);
        // Seeded in order, the sessions come back listed newest first.
        seed(token, "第一个问题", "");
        seed(token, "第二个问题", "");
        MainActivity main = open();
        ActivityAiBinding b = main.mViewBinding;
        RecyclerView list = b.rvAiChatHistory;
        waitUntil("sessions", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("第二个问题", textOf(list, 0));
        assertEquals("第一个问题", textOf(list, 1));
        // The session list is also cached locally, including the reply text.
        assertTrue(((String) MMKVUtils.get("key_session_list_cache", "", true)).contains("收到：第一个问题"));
        item(list, 0).performClick();
        // Tapping a session loads its messages, with the question at index 0 and the reply at
        // index 1.
        assertEquals("收到：第二个问题", textOf(b.rvAiChat, 1));
        item(list, 1).performClick();
        assertEquals(2, messages(main).size());
        assertEquals("第一个问题", textOf(b.rvAiChat, 0));

        // A new chat empties the message list and shows the model chooser again.
        b.ivAdd.performClick();
        assertEquals(0, messages(main).size());
        assertEquals(View.VISIBLE, b.llLayoutChooseModel.getVisibility());

        // Opens the older session, then long-presses it to raise the delete popup.
        item(list, 1).performClick();
        item(list, 1).performLongClick();
        latestPopup().getContentView().findViewById(R.id.ll_delete_chat).performClick();
        waitUntil("deleted", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("第二个问题", textOf(list, 0));
        // Deleting the open session returns to an empty new chat, and the server keeps only the
        // other session.
        assertEquals(0, messages(main).size());
        assertEquals(View.VISIBLE, b.llLayoutChooseModel.getVisibility());
        assertEquals(1, JsonParser.parseString(call("coworkRelay/listAllSessions", "{}", token)).getAsJsonObject().getAsJsonArray("data").size());
    }

    @Test
    public void sendShowsTheStreamedReplyAndNeedsTheDesktop() throws Exception {
        signIn(PHONE);
        MainActivity main = open();
        ActivityAiBinding b = main.mViewBinding;
        // With empty input the send button is hidden; typing shows and enables it.
        assertEquals(View.GONE, b.sendButton.getVisibility());
        b.inputText.setText("你好");
        assertTrue(b.sendButton.isEnabled());
        b.sendButton.performClick();
        waitUntil("question shown", () -> messages(main).size() == 1);
        assertEquals("你好", textOf(b.rvAiChat, 0));
        assertEquals(View.VISIBLE, b.llOutputLoading.getVisibility());
        // While the reply streams, send is disabled and the loading row is shown.
        assertFalse(b.sendButton.isEnabled());
        // Collects each distinct content seen on the reply while polling. At least two values
        // shows that the reply grew in steps instead of arriving once.
        Set<String> seen = new LinkedHashSet<>();
        waitUntil("reply complete", () -> {
            if (messages(main).size() > 1) {
                seen.add(messages(main).get(1).getContent());
            }
            return b.llOutputLoading.getVisibility() == View.GONE;
        });
        assertEquals(2, messages(main).size());
        assertEquals("收到：你好", textOf(b.rvAiChat, 1));
        assertTrue("grew in steps: " + seen, seen.size() >= 2);
        // Once the reply is finished, the record button is visible again.
        assertEquals(View.VISIBLE, b.sendRecordButton.getVisibility());

        // With the desktop offline, the status icon switches and the input is disabled until it is
        // back online.
        server.setDesktopOnline(false);
        waitUntil("offline", () -> iconOf(b.ivOnlineStatus) == R.mipmap.icon_offline_status_logo);
        assertFalse(b.inputText.isEnabled());
        server.setDesktopOnline(true);
        waitUntil("online", () -> iconOf(b.ivOnlineStatus) == R.mipmap.icon_online_status_logo);
        b.inputText.setText("再来");
        // The 300 ms sleep keeps the server's lock held after the desktop is marked offline.
        synchronized (server) { // the desktop drops while the send waits for the profile check
            b.sendButton.performClick();
            server.setDesktopOnline(false);
            Thread.sleep(300);
        }
        String toast = "请启动桌面端" + main.getString(R.string.app_name) + "应用，进行下一步操作";
        waitUntil("offline toast", () -> toast.equals(toastText()));
        // The send is refused: the server still holds only the first message, and the chat still
        // shows two.
        assertEquals(1, server.sentMessages().size());
        assertEquals(2, messages(main).size());
    }

    @Test
    public void imagesArePickedCompressedUploadedLimitedAndSent() throws Exception {
        signIn(PHONE);
        MainActivity main = open();
        ActivityAiBinding b = main.mViewBinding;
        b.imageUploadButton.performClick();
        // A permission hint shows until the image permission is granted.
        assertEquals(View.VISIBLE, b.ivPicturePerssions.getVisibility());
        grant(main, Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals(View.GONE, b.ivPicturePerssions.getVisibility());
        // A sparse file of exactly 15 MB (15728640 bytes). Its rejection shows that the size limit
        // is strictly below 15 MB.
        File big = File.createTempFile("big", ".jpg");
        big.deleteOnExit();
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(15L * 1024 * 1024);
        }
        // Of three picks, only the two valid images upload, and the oversized one gets the size
        // toast.
        pick(main, image(), big.getAbsolutePath(), image());
        assertEquals("每张图片需小于15MB，请重新上传", toastText());
        SuggestImageAdapter strip = (SuggestImageAdapter) b.rvImageAttachments.getAdapter();
        waitUntil("2 uploaded", () -> strip.getData().size() == 2);
        assertEquals(View.VISIBLE, b.rvImageAttachments.getVisibility());
        for (String url : strip.getData()) {
            // Each uploaded URL points at the server's files path and carries the upload name
            // prefix.
            assertTrue(url, url.startsWith(server.baseUrl() + "files/") && url.contains("chat_upload_"));
        }

        b.imageUploadButton.performClick();
        pick(main, image(), image(), image());
        waitUntil("4 uploaded", () -> strip.getData().size() == 4);
        // With four attachments the button toasts the limit and starts no picker.
        b.imageUploadButton.performClick();
        assertEquals("最多选择4张图片", toastText());
        assertNull(shadowOf(main).getNextStartedActivity());

        String removed = strip.getData().get(0);
        // Removing the first thumbnail drops its URL, and the removed URL must not appear in what
        // is sent.
        item(b.rvImageAttachments, 0).findViewById(R.id.iv_del).performClick();
        assertEquals(3, strip.getData().size());
        b.inputText.setText("看图");
        b.sendButton.performClick();
        waitUntil("sent", () -> server.sentMessages().size() == 1);
        List<Map<String, String>> sent = (List<Map<String, String>>) server.sentMessages().get(0).get("imageAttachments");
        assertEquals(3, sent.size());
        assertFalse(sent.toString().contains(removed));
        // A picked PNG goes out as image/jpeg with the temp file's name prefix. After sending, the
        // strip is hidden.
        assertEquals("image/jpeg", sent.get(0).get("mimeType"));
        assertTrue(sent.get(0).get("name").startsWith("photo"));
        assertEquals(View.GONE, b.rvImageAttachments.getVisibility());

        // The shown question's images are checked only after it gains metadata from the
        // streamed-back copy.
        waitUntil("question streamed back", () -> messages(main).get(0).getMetadata() != null);
        RecyclerView images = item(b.rvAiChat, 0).findViewById(R.id.message_images);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(3, images.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) { // Glide's request on each image names the URL it loads
            Object request = item(images, i).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            // Checking row i against sent attachment i also checks that the order is kept.
            assertTrue(String.valueOf(request), String.valueOf(request).contains("[model=" + sent.get(i).get("url") + ","));
        }
    }

    @Test
    public void holdToTalkFillsTheInputAndSlidingOutCancels() throws Exception {
        // Initialises the speech SDK with the app's id, key and secret from resources before the
        // activity starts recognition.
        SparkChain.getInst().init(RuntimeEnvironment.getApplication(), SparkChainConfig.builder()
                .appID(RuntimeEnvironment.getApplication().getString(R.string.appid))
                .apiKey(RuntimeEnvironment.getApplication().getString(R.string.apikey))
                .apiSecret(RuntimeEnvironment.getApplication().getString(R.string.apiSecret)).logLevel(666));
        signIn(PHONE);
        MainActivity main = open();
        ActivityAiBinding b = main.mViewBinding;
        // The record button asks for the microphone permission. Once it is granted, the
        // hold-to-talk view replaces the text input.
        b.sendRecordButton.performClick();
        assertEquals(View.VISIBLE, b.ivPerssions.getVisibility());
        grant(main, Manifest.permission.RECORD_AUDIO);
        assertEquals(View.VISIBLE, b.tvLongRecord.getVisibility());
        assertEquals(View.GONE, b.inputText.getVisibility());

        touch(b.tvLongRecord, MotionEvent.ACTION_DOWN, 0, 0);
        waitUntil("recording", () -> b.llSendRecord.getVisibility() == View.VISIBLE);
        // Dragging 500 px upward while holding switches the tip to the cancel prompt.
        touch(b.tvLongRecord, MotionEvent.ACTION_MOVE, 0, -500);
        assertEquals("松开取消", b.tvSendRecordTip.getText().toString());
        // Text recognised while the cancel prompt is up must not reach the input.
        assertTrue(ASR.hear("不要了"));
        // An always-true condition is passed here to let queued results be handled before release.
        waitUntil("results delivered", () -> true);
        touch(b.tvLongRecord, MotionEvent.ACTION_UP, 0, -500);
        waitUntil("cancelled", () -> b.llSendRecord.getVisibility() == View.GONE);
        assertEquals("", b.inputText.getText().toString());

        touch(b.tvLongRecord, MotionEvent.ACTION_DOWN, 0, 0);
        waitUntil("recording", () -> b.llSendRecord.getVisibility() == View.VISIBLE);
        // Releasing with nothing heard toasts a retry message and brings the text input back.
        touch(b.tvLongRecord, MotionEvent.ACTION_UP, 0, 0);
        waitUntil("nothing heard", () -> "未识别到语音，请重试".equals(toastText()));
        assertEquals(View.VISIBLE, b.inputText.getVisibility());

        b.sendRecordButton.performClick();
        touch(b.tvLongRecord, MotionEvent.ACTION_DOWN, 0, 0);
        waitUntil("recording", () -> b.llSendRecord.getVisibility() == View.VISIBLE);
        // Recognised text fills the input while the button is still held. After release the input
        // shows it and send is enabled.
        assertTrue(ASR.hear("打开浏览器"));
        waitUntil("text", () -> "打开浏览器".contentEquals(b.inputText.getText()));
        touch(b.tvLongRecord, MotionEvent.ACTION_UP, 0, 0);
        waitUntil("done", () -> b.inputText.getVisibility() == View.VISIBLE);
        assertEquals("打开浏览器", b.inputText.getText().toString());
        assertTrue(b.sendButton.isEnabled());
    }

    @Test
    public void messageLongPressCopiesAndUserImageOpensPreview() throws Exception {
        String token = signIn(PHONE);
        // Registers a real PNG on the server and seeds a conversation whose question carries it as
        // an attachment.
        String url = server.addFile("pic.png", java.nio.file.Files.readAllBytes(new File(image()).toPath()));
        seed(token, "看这张", ",\"imageAttachments\":[{\"name\":\"pic.png\",\"mimeType\":\"image/png\",\"url\":\"" + url + "\"}]");
        MainActivity main = open();
        RecyclerView chat = main.mViewBinding.rvAiChat;
        waitUntil("session", () -> main.mViewBinding.rvAiChatHistory.getAdapter().getItemCount() == 1);
        item(main.mViewBinding.rvAiChatHistory, 0).performClick();

        // Long-pressing the reply's text copies it and toasts.
        item(chat, 1).findViewById(R.id.message_text).performLongClick();
        assertEquals("收到：看这张", clipboard());
        assertEquals("已复制", toastText());

        RecyclerView images = item(chat, 0).findViewById(R.id.message_images);
        assertEquals(View.VISIBLE, images.getVisibility());
        // Tapping an image in the user's message opens a preview dialog containing iv_preview.
        item(images, 0).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(preview.findViewById(R.id.iv_preview));
    }

    @Test
    public void cachedSessionsShowWhenTheServerFailsWithOnlyRenderableMessages() throws Exception {
        signIn(PHONE);
        // Single quotes are swapped for double quotes to produce the cached JSON.
        MMKVUtils.put("key_session_list_cache", ("[{'id':'s1','title':'空会话','messages':[]},{'id':'s2','title':'旧会话','messages':["
                + "{'type':'user','content':'问'},{'type':'tool_result','content':'结果'},{'type':'assistant','content':'  '},"
                + "{'type':'assistant','content':'答'},{'type':'user','content':''},"
                + "{'type':'tool_use','metadata':{'toolName':'exec','toolInput':{'command':'ls -l'}}}]}]").replace('\'', '"'), true);
        // With the server shut down, loading fails, and the sessions come from this cache.
        server.shutdown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("server failed", () -> "网络连接失败，请检查网络".equals(toastText()));
        // The extra sleep and the empty wait let any other failing requests finish before the
        // assertions.
        Thread.sleep(300);
        waitUntil("other failures", () -> true);
        ActivityAiBinding b = main.mViewBinding;
        // Both cached sessions are listed, the empty one first.
        assertEquals(2, b.rvAiChatHistory.getAdapter().getItemCount());
        assertEquals("空会话", textOf(b.rvAiChatHistory, 0));
        List<String> types = new ArrayList<>();
        for (ChatHistoryListBean.MessagesBean message : messages(main)) {
            types.add(message.getType());
        }
        // Of the six cached messages in the second session, only the user question, the non-blank
        // assistant answer and the tool_use are shown. The tool_result, the blank assistant
        // message and the empty user message are dropped.
        assertEquals(Arrays.asList("user", "assistant", "tool_use"), types);
        assertEquals("答", textOf(b.rvAiChat, 1));
        // A tool_use with an exec command renders as a bullet, "Bash", whitespace and the command.
        assertTrue(textOf(b.rvAiChat, 2), textOf(b.rvAiChat, 2).matches("• Bash\\sls -l"));
    }

    @Test
    public void streamEventsUpdateByIdMergeUserEchoesAndEndOnError() throws Exception {
        String token = signIn(PHONE);
        MainActivity main = open();
        ActivityAiBinding b = main.mViewBinding;
        b.inputText.setText("你好");
        b.sendButton.performClick();
        waitUntil("reply complete", () -> messages(main).size() == 2 && b.llOutputLoading.getVisibility() == View.GONE);
        String session = (String) server.sentMessages().get(0).get("sessionId");
        String replyId = messages(main).get(1).getId();
        // The question's id is checked against the server's session list to confirm it came from
        // the echo.
        String questionId = messages(main).get(0).getId(); // from the question's echo, merged into the one shown
        assertTrue(call("coworkRelay/listAllSessions", "{}", token).contains("\"id\":\"" + questionId + "\""));

        // A message event with a new id appends a third row and shows the loading row again.
        server.streamEvent(session, map("event", "message", "messageId", "a2", "type", "assistant", "content", "第二"));
        waitUntil("second reply", () -> messages(main).size() == 3);
        assertEquals(View.VISIBLE, b.llOutputLoading.getVisibility());

        // Update events replace content by message id, including the earlier reply, without adding
        // rows.
        server.streamEvent(session, map("event", "messageUpdate", "messageId", "a2", "content", "第二段"));
        server.streamEvent(session, map("event", "messageUpdate", "messageId", replyId, "content", "改过的回答"));
        waitUntil("updates", () -> "改过的回答".equals(messages(main).get(1).getContent()));
        assertEquals(3, messages(main).size());
        assertEquals("第二段", textOf(b.rvAiChat, 2));

        // An error event ends output, and the cached session records error status.
        server.streamEvent(session, map("event", "error", "error", "agent failed"));
        waitUntil("output ended", () -> b.llOutputLoading.getVisibility() == View.GONE);
        assertTrue(((String) MMKVUtils.get("key_session_list_cache", "", true)).contains("\"status\":\"error\""));

        // An event for an unknown session lists a new session at the top and leaves the open chat
        // untouched.
        server.streamEvent("another-session", map("event", "message", "messageId", "b1", "type", "assistant", "content", "别处"));
        waitUntil("listed", () -> b.rvAiChatHistory.getAdapter().getItemCount() == 2);
        assertEquals("新会话", textOf(b.rvAiChatHistory, 0));
        assertEquals(3, messages(main).size());
    }
}
