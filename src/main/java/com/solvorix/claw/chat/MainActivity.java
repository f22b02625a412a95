/*
 * Runs the main chat screen: it loads profile, models and sessions (a cached session list first,
 * then the presenter's), and shows one session's messages while the drawer lists all sessions.
 * sendMessage only asks for a fresh profile; getUserProfile then finishes the send, adding the
 * user bubble and passing the text, model id and uploaded image URLs to the presenter. Replies
 * arrive as events on a relay WebSocket that opens after pcOnline and closes in onPause;
 * handleStreamEvent merges each one into the session list and, for the shown session, into the
 * visible list. Hold-to-talk voice input fills the text box through the ASR library.
 */
package com.solvorix.claw.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.AsrCallbacks;
import com.iflytek.sparkchain.core.asr.Segment;
import com.iflytek.sparkchain.core.asr.Transcription;
import com.iflytek.sparkchain.core.asr.Vad;
import com.lihang.nbadapter.BaseAdapter;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.solvorix.claw.MyApplication;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseActivity;
import com.solvorix.claw.base.retrofitwithrxjava.net.Env;
import com.solvorix.claw.base.utils.GridItemDecoration;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.base.utils.ScreenUtils;
import com.solvorix.claw.base.utils.SpannableStringUtils;
import com.solvorix.claw.chat.adapter.AiModelRecommendAdapter;
import com.solvorix.claw.chat.adapter.ChatAdapter;
import com.solvorix.claw.chat.adapter.ChatListAdapter;
import com.solvorix.claw.chat.adapter.ChatModelListAdapter;
import com.solvorix.claw.chat.bean.ChatHistoryListBean;
import com.solvorix.claw.chat.bean.ChatModelListBean;
import com.solvorix.claw.chat.bean.ChatRecommendBean;
import com.solvorix.claw.chat.bean.UserInfoBeans;
import com.solvorix.claw.chat.presenter.AiChatPresenter;
import com.solvorix.claw.chat.viewmodel.IAiChatView;
import com.solvorix.claw.databinding.ActivityAiBinding;
import com.solvorix.claw.user.AboutActivity;
import com.solvorix.claw.user.IntegralRecordActivity;
import com.solvorix.claw.user.SuggestActivity;
import com.solvorix.claw.user.UserInfoActivity;
import com.solvorix.claw.user.adapter.SuggestImageAdapter;
import com.solvorix.claw.utils.ActivityCollector;
import com.solvorix.claw.utils.ActivitysBuilder;
import com.solvorix.claw.utils.CopyLinkTextHelper;
import com.solvorix.claw.utils.DataUtils;
import com.solvorix.claw.utils.SoftKeyBoardListener;
import com.solvorix.claw.utils.ToastUtils;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.html.HtmlPlugin;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;
import io.noties.markwon.html.TagHandler;
import io.noties.markwon.image.glide.GlideImagesPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.sse.EventSource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the presenter's view, which calls back getUserProfile, modelList, listAllSessions,
 * pcOnline, uploadFiles and the delete results. It also listens to the chat adapter (scrollSelect)
 * and the session list adapter (onDelete), so both adapters hold a reference to this activity
 * until onDestroy detaches them.
 */
public class MainActivity extends BaseActivity<ActivityAiBinding, AiChatPresenter> implements IAiChatView, ChatAdapter.OnActionListener, ChatListAdapter.OnActionListener {
    private static final int REQUEST_CODE = 1001;
    /**
     * Passed to startActivityForResult in openImagePicker and checked in onActivityResult, so only
     * results from the image grid are treated as picked images.
     */
    private static final int REQUEST_CODE_IMAGE_PICK = 2002;
    /**
     * Cap on images per outgoing message. openImagePickerWithPermission and handlePickedImages
     * turn it into a remaining count, and uploadFiles stops adding attachments once
     * imageAttachments reaches it.
     */
    private static final int MAX_IMAGE_ATTACHMENTS = 4;
    /**
     * MMKV key for the Gson JSON of the whole session list, messages included.
     * saveSessionListToCache writes it after every server list and every local change, and
     * loadSessionListFromCache reads it at start-up and when listing fails.
     */
    private static final String KEY_SESSION_LIST_CACHE = "key_session_list_cache";
    /**
     * Language code handed to each new ASR instance; the value "zh_cn" also turns on wpgs dynamic
     * correction in startAsr, which changes how onResult writes partial results.
     */
    private String language = "zh_cn";
    /**
     * modelId is the model sent with every message; modelList sets it from the server list and the
     * model popup overwrites it when the user picks an entry.
     */
    String modelId, OldModelFullName;
    /**
     * Latest profile from getUserProfile; it stays null until the first non-null profile arrives,
     * which is why the points entry in the drawer checks it first.
     */
    UserInfoBeans userInfoBean;
    SharedPreferences sharedPreferences;
    int chatType;
    int id;
    int isDeepThinking;
    boolean isFirst;
    int questionMessageId;
    /**
     * Built once in initView; connectRelayWebSocket does nothing while it is null, so the relay
     * socket can only open after initView has run.
     */
    private OkHttpClient client;
    /**
     * Created on the thread that builds the activity, so the ping, the reconnect and the
     * socket-end callbacks posted here all run on the main thread, where relayWebSocket is
     * assigned and cleared.
     */
    private final Handler relayHandler = new Handler();
    /**
     * Set by disconnectRelayWebSocket so that the close callback of a socket we shut ourselves
     * does not schedule a reconnect; each connect attempt resets it to false.
     */
    private boolean relayManualClose = false;
    private WebSocket relayWebSocket;
    /**
     * Keep-alive loop: onOpen posts it once, and it resends the ping event and reposts itself
     * every 25 seconds while a socket exists. onRelaySocketEnded and disconnectRelayWebSocket
     * remove it, so two loops do not pile up after a reconnect.
     */
    private final Runnable relayPingRunnable = new Runnable() {
        @Override
        public void run() {
            if (relayWebSocket != null) {
                relayWebSocket.send("{\"type\":\"event\",\"action\":\"ping\"}");
                relayHandler.postDelayed(this, 25000);
            }
        }
    };
    /**
     * True after the user drags the chat away from the bottom. It blocks auto-scrolling in
     * shouldAutoScroll until the view is back at the bottom or the jump-to-bottom button is
     * pressed.
     */
    private boolean isUserScrolled = false;
    /**
     * True from finger down to finger up or cancel on the scroll view, so streaming updates do not
     * move the content under the user's finger.
     */
    private boolean isUserInteracting = false;
    /**
     * Set while scrollSelect drives the scroll, so the scroll listener does not mistake those
     * programmatic moves for the user scrolling away.
     */
    private boolean isAutoScrolling = false;
    /**
     * True while a reply is awaited or streaming. refreshSendButtonState then greys out and
     * disables send and shows the loading animation; complete, error, going offline, a load error
     * and a new conversation clear it.
     */
    private boolean isOutPut = false;
    /**
     * Set by enterNewConversationState and cleared when a session is shown or a message is sent;
     * while set, applySessionList does not pull a default session back onto an empty new chat.
     */
    private boolean isInNewConversationState = false;
    /**
     * Desktop presence, from the pcOnline presenter callback or from a desktopStatus relay event;
     * when false, sending is blocked and input controls are disabled.
     */
    private boolean isPcOnline = false;
    EventSource eventSource;
    /**
     * Current recognizer, null while idle; startAsr, stopAsr and onDestroy replace or clear it
     * only while holding asrLock.
     */
    private ASR mAsr = null;
    private boolean isrun = false;
    /**
     * Toggles the bottom bar between keyboard mode (text box visible) and voice mode (hold-to-talk
     * button visible); stopAsr sets it back to keyboard mode after a recording.
     */
    private boolean isRecord;
    private ChatAdapter chatAdapter;
    private Markwon markwon;
    /**
     * The list handed to ChatAdapter; sendMessageAfterPointCheck, upsertRealtimeMessage and
     * enterNewConversationState change it in place and then notify the adapter, so it must not be
     * replaced by a new list.
     */
    private ArrayList<ChatHistoryListBean.MessagesBean> messages;
    /**
     * Backing list of the drawer adapter. DataUtils.initDataNew fills it from
     * chatHistoryListBeans, ensureSessionForStream inserts new sessions into both lists, and
     * removeDeletedSessionsFromLocal removes from both.
     */
    private ArrayList<ChatHistoryListBean> homeAiChatRecordsList = new ArrayList<>();
    private ArrayList<ChatModelListBean> modelList = new ArrayList<>();
    private ArrayList<String> chooseModelTopBeanArrayList = new ArrayList<>();
    private ChatModelListAdapter chatModelListAdapter;
    private ChatListAdapter chatListAdapter;
    private AiModelRecommendAdapter aiModelRecommendAdapter;
    /**
     * Passed as the page number to DataUtils.initDataNew; nothing in this class changes it, so
     * each call loads the list as page 1.
     */
    private int pageNum = 1;
    /**
     * Session shown in the chat area, or null in the new-conversation state. The first send fills
     * it with a random UUID, and sendMessageResult replaces that with the server's id when one is
     * returned; relay events compare against it to decide whether they belong on screen.
     */
    private String currentSessionId;
    /**
     * Id of the last streamed message, used as the fallback id when a message or messageUpdate
     * event has no id of its own; complete, error, offline and load errors clear it.
     */
    private String currentStreamingMessageId;
    /**
     * Full session list with messages, from the server or the cache. showHistoryList reads from
     * it, and the syncSession methods edit its entries as stream events arrive.
     */
    ArrayList<ChatHistoryListBean> chatHistoryListBeans;
    private SuggestImageAdapter imageAttachmentAdapter;
    /**
     * Kept index-aligned with imageAttachments: the delete handler removes the same position from
     * both, and uploadFiles appends to both together.
     */
    private final List<String> imageAttachmentPreviewUrls = new ArrayList<>();
    private final List<ChatImageAttachment> imageAttachments = new ArrayList<>();
    /**
     * The three pending lists describe one upload batch: the picked source paths, the paths
     * actually uploaded (compressed or original) and the temporary compressed files to delete
     * afterwards. uploadFiles pairs the first two with the returned URLs by index.
     */
    private final List<String> pendingUploadOriginalPaths = new ArrayList<>();
    private final List<String> pendingUploadLocalPaths = new ArrayList<>();
    private final List<String> pendingUploadTempPaths = new ArrayList<>();
    /**
     * Set by sendMessage and consumed by the next getUserProfile callback, which then sends
     * pendingSendMessage; a null profile or a load error drops the pending text instead.
     */
    private boolean pendingPointCheckBeforeSend = false;
    private String pendingSendMessage;
    /**
     * Session queued for display. loadSessionListFromCache runs in initView before chatAdapter
     * exists, so the session it selects waits here until tryDisplayPendingSession is called after
     * the adapter is set.
     */
    private String pendingSessionToDisplay;
    /**
     * Ids sent with the last delete request; onDeleteSessionsSuccess falls back to them when the
     * server returns no ids, and both result callbacks clear the list.
     */
    private final List<String> pendingDeleteSessionIds = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_ai;
    }

    /**
     * Refreshes the profile and desktop status on every resume. The pcOnline response also calls
     * connectRelayWebSocket, which reopens the relay socket that onPause closed. The token is
     * logged only as empty or masked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.getUserProfile();
        mPresenter.pcOnline();
        Log.e("token", "token: " + (TextUtils.isEmpty((String) MMKVUtils.get("token", "", false)) ? "empty" : "***"));
    }

    @Override
    public void initView() {
        initImmersionBar(R.color.white, true);
        // Registers the activity so the 401 handler below can close every registered screen with
        // ActivityCollector.finishAll.
        ActivityCollector.addActivity(this);
        initSlideMenu();
        initBackGestureBehavior();
        mPresenter.modelList();
        // The cached list is applied right away so the drawer and the last session show before
        // listAllSessions returns; the server answer then replaces the list and rewrites the
        // cache.
        loadSessionListFromCache();
        mPresenter.listAllSessions();
        mViewBinding.llModelChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModelPopup(mViewBinding.llModelChoose);
            }
        });
        // A read timeout of 0 disables the read timeout, so a relay socket that stays quiet
        // between pings is not cut off. Any 401 response clears the stored token, shows the server
        // message and routes to the login screen.
        client = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    if (!response.isSuccessful() && response.code() == 401) {
                        // The interceptor runs on an OkHttp worker thread, so the toast,
                        // navigation and finishing of activities are posted to the UI thread.
                        runOnUiThread(() -> {
                        ToastUtils.showToast(response.message());
                        ARouter.getInstance().build("/login/ChooseLoginActivity").withTransition(R.anim.fade_in, R.anim.fade_out).navigation();
                        MMKVUtils.put("token", "", false);
                        ActivityCollector.finishAll();
                        });
                    }
                    return response;
                })
                .build();
        // Lifts the bottom input bar above the soft keyboard. The keyboard height is the root view
        // height minus the bottom of the visible frame: with a 2400 px root and a visible bottom
        // of 1500 px the margin becomes 900 px plus 5 dp; with no keyboard it returns to 28 dp.
        mViewBinding.rllayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            mViewBinding.rllayout.getWindowVisibleDisplayFrame(r);
            int screenHeight = mViewBinding.rllayout.getRootView().getHeight();
            int heightDifference = screenHeight - r.bottom;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewBinding.llBottom.getLayoutParams();
            int oldBottomMargin = layoutParams.bottomMargin;
            if (heightDifference > 0) {
                layoutParams.bottomMargin = heightDifference + ConvertUtils.dp2px(5);
            } else {
                layoutParams.bottomMargin = ConvertUtils.dp2px(28);
            }
            // 边距有变化时才重新布局，每次布局都会回调这里
            if (layoutParams.bottomMargin != oldBottomMargin) {
                mViewBinding.llBottom.setLayoutParams(layoutParams);
            }
        });

        mViewBinding.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clears the chat into a fresh, unsaved conversation and closes the drawer if it is
               // open.
               enterNewConversationState(true);
            }
        });
        /**
         * 特色推荐
         */
        GridItemDecoration gridItemDecoration = new GridItemDecoration
                .Builder(this)
                .setColor(getResources().getColor(R.color.transparent)) // 设置分割线的颜色 资源文件
                .setHorizontalSpan(ScreenUtils.dip2px(this, 10))// 横向分割线的高度
                .setVerticalSpan(ScreenUtils.dip2px(this, 0))// 竖向分割线的高度
                .setShowLastLine(false) // 是否显示最后一条分割线 不设置的话默认的不显示
                .build();
        // One column with vertical scrolling turned off, so the recommendation list takes its full
        // height inside the page instead of scrolling on its own.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mViewBinding.rvChatRecommand.setLayoutManager(layoutManager);
        mViewBinding.rvChatRecommand.addItemDecoration(gridItemDecoration);
        aiModelRecommendAdapter = new AiModelRecommendAdapter(this);
        // Every recommendation, whatever its text, opens the bottom dialog that points the user to
        // the desktop download.
        aiModelRecommendAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(String s, int position) {
                showBottomDialog();
            }
        });
        aiModelRecommendAdapter.setDataList(chooseModelTopBeanArrayList);
        mViewBinding.rvChatRecommand.setAdapter(aiModelRecommendAdapter);
        // The recommendation list has one fixed topic, loaded into chooseModelTopBeanArrayList as
        // page 1 with no refresh layout or empty view.
        ChatRecommendBean chatRecommendBean = new ChatRecommendBean();
        List<String> recommendTopicList = new ArrayList<>();
        recommendTopicList.add("#一键部署，7x24小时为你干活");
        chatRecommendBean.setRecommendTopicList(recommendTopicList);
        DataUtils.initDataNew(1, chooseModelTopBeanArrayList, chatRecommendBean.getRecommendTopicList(), aiModelRecommendAdapter, null, null);
        messages = new ArrayList<>();
        // Markdown renderer shared with ChatAdapter. The HTML plugin excludes its default tag
        // handlers and registers one that supports no tags, so HTML tags get no special styling.
        // Heading sizes run from 1.5x for h1 down to 1.0x for h6, and images load through Glide.
        markwon = Markwon.builder(getApplicationContext())
                .usePlugin(HtmlPlugin.create(new HtmlPlugin.HtmlConfigure() {
                    @Override
                    public void configureHtml(@NonNull HtmlPlugin plugin) {
                        plugin.excludeDefaults(true)
                                .addHandler(new TagHandler() {
                                    @Override
                                    public void handle(@NonNull MarkwonVisitor visitor, @NonNull MarkwonHtmlRenderer renderer, @NonNull HtmlTag tag) {

                                    }
                                    @Override
                                    public Collection<String> supportedTags() {
                                        return Collections.emptyList();
                                    }
                                });
                    }
                })).usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureTheme(@NonNull MarkwonTheme.Builder builder) {
                        builder.headingTextSizeMultipliers(new float[]{1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f});
                    }
                }).usePlugin(GlideImagesPlugin.create(this))
                .build();
        // The adapter also gets the send button and the text box, so actions inside the chat list
        // can reach the input controls.
        chatAdapter = new ChatAdapter(this, messages, markwon, mViewBinding.sendButton, mViewBinding.inputText);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Plain top-to-bottom order with no stacking from the end; scrolling to the newest message
        // is handled by the outer NestedScrollView instead.
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        mViewBinding.rvAiChat.setLayoutManager(linearLayoutManager);
        mViewBinding.rvAiChat.setAdapter(chatAdapter);
        // Shows the session that the cache load queued earlier in initView, now that chatAdapter
        // exists to receive its messages.
        tryDisplayPendingSession();
        // Tracks whether a finger is on the chat. Lifting it at the bottom clears isUserScrolled
        // so streaming can auto-scroll again; returning false leaves the event for the scroll view
        // to handle.
        mViewBinding.nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 手指接触屏幕
                        isUserInteracting = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 手指离开屏幕
                        isUserInteracting = false;
                        // 检查是否在底部
                        if (isAtBottom(mViewBinding.nestedScrollView)) {
                            isUserScrolled = false;
                        }
                        break;
                }
                return false; // 不消费事件
            }
        });
        // 监听滚动
        mViewBinding.nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Any scroll change made while isAutoScrolling is false counts as user scrolling. The
            // jump-to-bottom button shows only when the user has scrolled away and is not at the
            // bottom, and reaching the bottom clears the flag.
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 如果不是自动滚动，则认为是用户滚动
                if (!isAutoScrolling && scrollY != oldScrollY) {
                    isUserScrolled = true;
                }
                boolean atBottom = isAtBottom(v);
                mViewBinding.ivScrollBottom.setVisibility(!atBottom && isUserScrolled && !isAutoScrolling ? View.VISIBLE : View.GONE);
                // 如果回到底部，重置标志
                if (atBottom && isUserScrolled) {
                    isUserScrolled = false;
                }
            }
        });
        mViewBinding.ivScrollBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first lets scrollSelect resume auto-scrolling during
                // streaming; the 100 ms delay gives pending item changes a layout pass before
                // fullScroll measures the content.
                isUserScrolled = false;
                // 延迟一点点再滚动，确保数据已加载完成
                mViewBinding.nestedScrollView.postDelayed(() -> {
                    mViewBinding.nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                }, 100);
                mViewBinding.ivScrollBottom.setVisibility(View.GONE);
            }
        });
        chatAdapter.setOnActionListener(this);
        initImageAttachmentPreview();
        // Refresh and load-more are both off; the layout only wraps the chat list, and all history
        // comes with the session list.
        mViewBinding.smartRefreshLayout.setEnableRefresh(false);
        mViewBinding.smartRefreshLayout.setEnableLoadMore(false);
        mViewBinding.imageUploadButton.setOnClickListener(v -> openImagePickerWithPermission());
        mViewBinding.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*AI对话*/
                String question = mViewBinding.inputText.getText().toString().trim();
                // Whitespace-only input trims to empty and is ignored; the trimmed text is what
                // gets sent.
                if (TextUtils.isEmpty(question)) return;
                sendMessage(question);
            }
        });


        mViewBinding.inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-evaluates whether the send button or the voice button is shown.
                refreshSendButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        refreshSendButtonState();
        // When the keyboard opens, the chat scrolls to the bottom of its last visible child after
        // 100 ms so the newest message stays above the keyboard. Focus is requested only while the
        // bottom dialog is hidden, because showBottomDialog makes the text box unfocusable on
        // purpose.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                runOnUiThread(() -> {
                    mViewBinding.nestedScrollView.postDelayed(() -> {
                        // 根据最后一项的位置滚动
                        View lastChild = mViewBinding.rvAiChat.getChildAt(mViewBinding.rvAiChat.getChildCount() - 1);
                        if (lastChild != null) {
                            int scrollY = lastChild.getBottom() + mViewBinding.rvAiChat.getPaddingBottom();
                            mViewBinding.nestedScrollView.scrollTo(0, scrollY);
                        }
                    }, 100);
                });
                if(mViewBinding.rlBottomDialog.getVisibility()!= View.VISIBLE){
                    mViewBinding.inputText.setFocusable(true);
                    mViewBinding.inputText.setFocusableInTouchMode(true);
                    mViewBinding.inputText.requestFocus();
                }
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });
        /*语音转换文字*/
        mViewBinding.sendRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission overlay stays visible while the request is pending and is hidden
                // in both the granted and denied callbacks.
                mViewBinding.ivPerssions.setVisibility(View.VISIBLE);
                XXPermissions.with(MainActivity.this)
                        // 申请单个权限
                        .permission(Permission.RECORD_AUDIO)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                                mViewBinding.ivPerssions.setVisibility(View.GONE);
                                // With permission granted, each tap toggles the mode: leaving
                                // voice mode shows the text box and keyboard, entering it shows
                                // the hold-to-talk button and hides the keyboard.
                                if (isRecord) {
                                    isRecord = false;
                                    mViewBinding.sendRecordButton.setBackgroundResource(R.mipmap.icon_send_record_logo);
                                    mViewBinding.inputText.setVisibility(View.VISIBLE);
                                    KeyboardUtils.showSoftInput();
                                    mViewBinding.inputText.requestFocus();
                                    mViewBinding.tvLongRecord.setVisibility(View.GONE);
                                } else {
                                    isRecord = true;
                                    mViewBinding.sendRecordButton.setBackgroundResource(R.mipmap.icon_change_keybord_logo);
                                    mViewBinding.inputText.setVisibility(View.GONE);
                                    mViewBinding.tvLongRecord.setVisibility(View.VISIBLE);
                                    KeyboardUtils.hideSoftInput(MainActivity.this);
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                                mViewBinding.ivPerssions.setVisibility(View.GONE);
                                // Only a permanent denial leads anywhere: a toast explains the
                                // need, and 1.5 seconds later the system permission page opens; a
                                // plain denial just hides the overlay.
                                if (doNotAskAgain) {
                                    ToastUtils.showToast("使用语音转文字功能，需先打开麦克风权限！");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                            XXPermissions.startPermissionActivity(MainActivity.this, permissions);
                                        }
                                    }, 1500);
                                }
                            }
                        });
            }
        });
        // Hold-to-talk: finger down starts recording and arms a 60-second auto-stop, dragging
        // outside the button switches to cancel mode, and lifting stops. Each event returns true
        // so this view keeps receiving the whole gesture.
        mViewBinding.tvLongRecord.setOnTouchListener(new View.OnTouchListener() {
            private boolean isLongPressed = false;
            private final Handler handler = new Handler();
            // 设置长按延迟时间（毫秒）
            private static final long LONG_PRESS_DELAY = 0;
            private static final long AUTO_STOP_DELAY = 60000;

            // Vibrates for 50 ms as feedback, shows the recording panel with the normal hint
            // animation and starts recognition; isLongPressed marks that a session has to be
            // stopped on release.
            private final Runnable longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    Vibrator vibrator = (Vibrator) MyApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(50);
                    }
                    isLongPressed = true;
                    mViewBinding.llSendRecord.setVisibility(View.VISIBLE);
                    showPicture(1);
                    startAsr();

                }
            };

            // Ends a recording held for 60 seconds as if the finger had been lifted; finger up and
            // cancel remove it before it fires.
            private final Runnable autoStopRunnable = new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // isOutside is reset on each new press, so a cancel from the previous gesture
                    // does not carry over and discard this one's result.
                    case MotionEvent.ACTION_DOWN:
                        // 手指按下时重置状态
                        isOutside = false;
                        // 开始计时，触发长按逻辑
                        handler.postDelayed(longPressRunnable, LONG_PRESS_DELAY);
                        // 设置自动停止计时器
                        handler.postDelayed(autoStopRunnable, AUTO_STOP_DELAY);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // 只有在长按状态下才处理移动事件
                        if (isLongPressed) {
                            // Local coordinates are checked against the view bounds; crossing the
                            // edge flips isOutside and swaps the animation once per crossing
                            // rather than on every move event.
                            float x = event.getX();
                            float y = event.getY();
                            // 确保坐标在View范围内
                            if (x >= 0 && x <= v.getWidth() && y >= 0 && y <= v.getHeight()) {
                                if (isOutside) {
                                    isOutside = false;
                                    showPicture(1);
                                }
                            } else {
                                // 触摸移动到View外部
                                if(!isOutside){
                                    isOutside = true;
                                    showPicture(2);
                                }
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Both pending runnables are removed so a released press can't start
                        // recording late or stop a later session. If the finger is released while
                        // isOutside is true, stopAsr closes the panel without writing text.
                        handler.removeCallbacks(longPressRunnable);
                        handler.removeCallbacks(autoStopRunnable);
                        if (isLongPressed) {
                            stopRecording();
                            isLongPressed = false;
                        }
                        return true;
                }
                return true;
            }
            // Shared by finger release and the 60-second timer; it clears the press flag before
            // stopAsr so a second stop from the other path is not triggered.
            private void stopRecording() {
                isLongPressed = false;
                stopAsr();
            }
        });
    }
    /**
     * Back never leaves the screen directly: the first back opens the drawer, and back while the
     * drawer is open finishes the activity.
     */
    private void initBackGestureBehavior() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(mViewBinding.drawerLayout.isDrawerOpen(Gravity.START)){
                    finish();
                }else{
                    mViewBinding.drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }
    /**
     * Value 1 shows the recording hint and its animation, any other value shows the cancel hint.
     * Glide loads the GIF into the same image view, and each resource is set to loop forever and
     * started when ready.
     */
    private void showPicture(int i) {
        if(i==1){
            mViewBinding.tvSendRecordTip.setText("松开发送文字,上移取消");
            Glide.with(MyApplication.getContext()).asGif().load(R.drawable.bg_send_record).addListener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    resource.setLoopCount(GifDrawable.LOOP_FOREVER);
                    resource.start();

                    return false;
                }
            }).into(mViewBinding.ivSendRecord);
        }else {
            mViewBinding.tvSendRecordTip.setText("松开取消");
            Glide.with(MyApplication.getContext()).asGif().load(R.drawable.bg_send_record_cancle).addListener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    resource.setLoopCount(GifDrawable.LOOP_FOREVER);
                    resource.start();

                    return false;
                }
            }).into(mViewBinding.ivSendRecord);
        }
    }


    // ASR 部分代码
    private boolean isWpgsEnabled = false;
    /**
     * Text that was in the box when the first result of a session arrived; later partial results
     * are written after it instead of being appended to each other.
     */
    private String asrResultBaseText = "";
    /**
     * Tag passed to startListener: it goes up by one on each start and stopAsr resets it to 0, so
     * the first session after a stop is tagged "1".
     */
    int count = 0;
    /**
     * Input text captured at the start of a session; stopAsr puts the last result after it when
     * the box ended up empty.
     */
    private String asrSessionBaseText = "";
    /**
     * Last non-empty best-match text of the session, kept for stopAsr in case the final callback
     * left the box empty.
     */
    private String lastAsrNonEmptyResult = "";
    /**
     * Consecutive start failures; three of them, or one native library load failure, turn voice
     * off for 8 seconds.
     */
    private int asrStartFailCount = 0;
    private long asrDisabledUntilMs = 0;
    private static final int MAX_ASR_START_FAIL_COUNT = 3;
    private static final long ASR_RETRY_COOLDOWN_MS = 8000;
    /**
     * Guards mAsr, isAsrRunning and the availability flags, because recognizer callbacks may call
     * stopAsr off the main thread while startAsr and onDestroy run on it.
     */
    private final Object asrLock = new Object();
    private boolean isAsrRunning = false;
    private boolean isAsrNativeAvailable = true;
    private boolean hasShownAsrUnavailableToast = false;
    /**
     * Starts one recognition session: it first re-enables voice once the cooldown has passed, then
     * refuses while disabled or while a session is running. For example, a third failure at
     * t=10,000 ms disables voice until 18,000 ms; a press at 15,000 ms shows one toast and
     * returns, and a press at 18,000 ms starts normally.
     */
    private void startAsr() {
        synchronized (asrLock) {
            long now = System.currentTimeMillis();
            if (!isAsrNativeAvailable && now >= asrDisabledUntilMs) {
                isAsrNativeAvailable = true;
                hasShownAsrUnavailableToast = false;
            }
            if (!isAsrNativeAvailable) {
                if (!hasShownAsrUnavailableToast) {
                    hasShownAsrUnavailableToast = true;
                    runOnUiThread(() -> ToastUtils.showToast("语音初始化中，请稍后重试"));
                }
                return;
            }
            if (isAsrRunning) {
                // 上一轮还没停干净，这次忽略
                Log.w("TAG", "ASR already running, skip start");
                return;
            }
            // 清理旧实例
            if (mAsr != null) {
                try {
                    mAsr.stopListener(false);
                } catch (Throwable throwable) {
                    Log.e("TAG", "stop old asr error", throwable);
                }
                mAsr = null;
            }
            try {
                // 记录本轮开始前输入框已有文本
                asrSessionBaseText = mViewBinding.inputText.getText() == null
                        ? "" : mViewBinding.inputText.getText().toString();
                // The previous session's result is cleared so stopAsr can't fill the box with text
                // from an earlier recording.
                lastAsrNonEmptyResult = "";
                mAsr = new ASR();
                mAsr.registerCallbacks(mAsrCallbacks);
                // wpgs is off by default and is turned on below only for Chinese, so onResult
                // knows whether partial results may be written into the box.
                isWpgsEnabled = false;
                mAsr.language(language);
                mAsr.domain("iat");
                mAsr.accent("mandarin");
                mAsr.vinfo(true);
                // 中文时开启动态识别修正 wpgs
                if ("zh_cn".equals(language)) {
                    mAsr.dwa("wpgs");
                    isWpgsEnabled = true;
                }
                count++;
                int ret = mAsr.startListener("" + count);
                // A return value of 0 is success and resets every failure counter; any other value
                // counts as one failure and drops the instance.
                if (ret == 0) {
                    isAsrRunning = true;
                    isrun = true;
                    asrStartFailCount = 0;
                    hasShownAsrUnavailableToast = false;
                    asrDisabledUntilMs = 0;
                } else {
                    Log.e("TAG", "识别开启失败，错误码:" + ret);
                    handleAsrStartFailure(false);
                    // 释放本次实例
                    mAsr = null;
                }
            }catch (UnsatisfiedLinkError e) {
                // A missing native library counts as fatal and starts the cooldown at once.
                // stopAsr is then run on the UI thread to close the panel and return to keyboard
                // mode, provided the activity is still alive.
                Log.e("TAG", "ASR native load failed", e);
                handleAsrStartFailure(true);
                isAsrRunning = false;
                isrun = false;
                mAsr = null;
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        ToastUtils.showToast("语音组件加载失败，正在自动恢复");
                        stopAsr();
                    }
                });
            }catch (Throwable e){
                // Any other start error counts as a single failure and leaves the panel to the
                // finger-release path.
                Log.e("TAG", "ASR start failed", e);
                handleAsrStartFailure(false);
                isAsrRunning = false;
                isrun = false;
                mAsr = null;
            }
        }
    }

    /**
     * Counts a failure and disables voice for ASR_RETRY_COOLDOWN_MS when it is fatal or the count
     * reaches MAX_ASR_START_FAIL_COUNT; only a successful start in startAsr resets the counter.
     */
    private void handleAsrStartFailure(boolean fatalNativeFailure) {
        asrStartFailCount++;
        long now = System.currentTimeMillis();
        if (fatalNativeFailure || asrStartFailCount >= MAX_ASR_START_FAIL_COUNT) {
            isAsrNativeAvailable = false;
            asrDisabledUntilMs = now + ASR_RETRY_COOLDOWN_MS;
            hasShownAsrUnavailableToast = false;
        }
    }

    /**
     * Joins the text of every non-null segment of every transcription, in order, skipping empty
     * pieces; used when the best-match text is empty. Null or empty input gives "".
     */
    private String buildResultFromSegments(List<Transcription> transcriptions) {
        if (transcriptions == null || transcriptions.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Transcription transcription : transcriptions) {
            if (transcription == null || transcription.getSegments() == null) {
                continue;
            }
            for (Segment segment : transcription.getSegments()) {
                if (segment == null) {
                    continue;
                }
                String text = segment.getText();
                if (!TextUtils.isEmpty(text)) {
                    sb.append(text);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes base text plus result into the box on the UI thread, replacing what is there, so each
     * partial result replaces the previous one instead of piling up. Nothing is written while the
     * finger is outside the button or when the result is empty.
     */
    private void applyAsrTextToInput(String baseText, String asrResult) {
        runOnUiThread(() -> {
            if (isOutside) {
                return;
            }
            if (TextUtils.isEmpty(asrResult)) {
                return;
            }
            setInputTextAndCursorToEnd((baseText == null ? "" : baseText) + asrResult);
        });
    }

    private void setInputTextAndCursorToEnd(String text) {
        String safeText = text == null ? "" : text;
        mViewBinding.inputText.setText(safeText);
        mViewBinding.inputText.setSelection(safeText.length());
    }
    /**
     * Recognizer callbacks; stopAsr runs on both the final status and on errors, which frees the
     * session so the next press can start.
     */
    AsrCallbacks mAsrCallbacks = new AsrCallbacks() {

        @Override
        public void onResult(ASR.ASRResult result, Object usrTag) {
            int begin = result.getBegin();
            int end = result.getEnd();
            int status = result.getStatus();
            String asrResult = result.getBestMatchText();
            String sid = result.getSid();
            if (!TextUtils.isEmpty(asrResult)) {
                lastAsrNonEmptyResult = asrResult;
            }
            List<Vad> vads = result.getVads();
            List<Transcription> transcriptions = result.getTranscriptions();
            // Voice activity ranges are only logged; they play no part in the text that is
            // written.
            for (Vad vad : vads) {
                Log.d("TAG", "vad={begin:" + vad.getBegin() + ",end:" + vad.getEnd() + "}");
            }
            for (Transcription transcription : transcriptions) {
                List<Segment> segments = transcription.getSegments();
                for (Segment segment : segments) {
                    segment.getText();
                }

            }
            // Falls back to the joined segment text when the best match is empty.
            if (TextUtils.isEmpty(asrResult)) {
                asrResult = buildResultFromSegments(transcriptions);
            }
            Log.d("TAG", "result={begin:" + begin + ",end:" + end + ",status:" + status + ",result:" + asrResult + ",sid:" + sid + "}");
            if (status == 0) {
                // With wpgs on, status 0 captures the box's current text as the base and writes
                // the first result after it; later statuses reuse that base.
                if (isWpgsEnabled) {
                    asrResultBaseText = mViewBinding.inputText.getText().toString();
                    applyAsrTextToInput(asrResultBaseText, asrResult);
                }
            }else if (status == 2) {
                // Status 2 writes the last result and ends the session.
                applyAsrTextToInput(asrResultBaseText, asrResult);
                stopAsr();
            } else {
                // Other statuses write text only when wpgs is on.
                if (isWpgsEnabled) {
                    applyAsrTextToInput(asrResultBaseText, asrResult);
                }
            }

        }

        @Override
        public void onError(ASR.ASRError error, Object usrTag) {
            // Any recognizer error ends the session so the recording panel closes.
            Log.d("TAG", "error={code:" + error.getCode() + ",msg:" + error.getErrMsg() + ",sid:" + error.getSid() + "}");
            stopAsr();
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

    };
    /**
     * Ends the session and restores the input. State is cleared under the lock whether or not
     * stopListener throws; the UI part then either just closes the panel (cancelled) or, if the
     * box is empty, writes the session base plus the last result, or shows a "nothing recognized"
     * toast when there was none.
     */
    private void stopAsr() {
        synchronized (asrLock) {
            // 无论成功失败都先收口状态，保证下次可继续点击语音
            isAsrRunning = false;
            isrun = false;
            // Resetting the tag makes the next session start again from "1".
            count = 0;
            if (mAsr != null) {
                try {
                    mAsr.stopListener(false);
                } catch (Throwable t) {
                    Log.e("TAG", "stopAsr error", t);
                } finally {
                    mAsr = null;
                }
            }
        }
        runOnUiThread(() -> {
            // The UI step is posted and may run after the activity has finished, so it checks
            // first.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // 取消录音：只关闭录音面板，不把语音转文本结果写入输入框
            if (isOutside) {
                mViewBinding.llSendRecord.setVisibility(View.GONE);
            } else {
                Editable editable = mViewBinding.inputText.getText();
                boolean hasInputText = editable != null && !TextUtils.isEmpty(editable.toString());
                if (!hasInputText && !TextUtils.isEmpty(lastAsrNonEmptyResult)) {
                    setInputTextAndCursorToEnd((asrSessionBaseText == null ? "" : asrSessionBaseText) + lastAsrNonEmptyResult);
                } else if (!hasInputText) {
                    ToastUtils.showToast("未识别到语音，请重试");
                }
                // After a completed (not cancelled) recording the bar returns to keyboard mode;
                // the keyboard is raised only while the bottom dialog is hidden.
                isRecord = false;
                mViewBinding.sendRecordButton.setBackgroundResource(R.mipmap.icon_send_record_logo);
                mViewBinding.inputText.setVisibility(View.VISIBLE);
                if (mViewBinding.rlBottomDialog.getVisibility() != View.VISIBLE) {
                    KeyboardUtils.showSoftInput();
                }
                mViewBinding.tvLongRecord.setVisibility(View.GONE);
                mViewBinding.llSendRecord.setVisibility(View.GONE);
            }
            // Session-scoped text is cleared on both paths so the next recording starts clean.
            lastAsrNonEmptyResult = "";
            asrSessionBaseText = "";
        });
    }
    /**
     * True while the finger is dragged outside the hold-to-talk button; applyAsrTextToInput and
     * stopAsr read it to discard results of a cancelled recording.
     */
    private boolean isOutside = false;
    /**
     * Shows the download dialog. The text box is made unfocusable so the keyboard listener and
     * stopAsr do not pull focus back while the dialog is up. The link text copies the address to
     * the clipboard when tapped, and the close listeners are set again each time the dialog opens.
     */
    private void showBottomDialog() {
        mViewBinding.rlBottomDialog.setVisibility(View.VISIBLE);
        mViewBinding.inputText.setFocusable(false);
        mViewBinding.inputText.setFocusableInTouchMode(false);
        KeyboardUtils.hideSoftInput(this);
        mViewBinding.tvUrlSkip.setText(SpannableStringUtils.getBuilder("请在电脑上打开浏览器，访问"+ getString(R.string.app_name)+"官网").append("https://www.sample-site.example").setBold().setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                }
                CopyLinkTextHelper.getInstance(MainActivity.this).CopyText("https://www.sample-site.example");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);   // 显示下划线
                ds.setColor(Color.parseColor("#0167FF")); // 字体颜色
            }
        }).append("下载安装").create());
        mViewBinding.tvUrlSkip.setMovementMethod(LinkMovementMethod.getInstance());
        mViewBinding.rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomDialog();
            }
        });
        mViewBinding.viewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomDialog();
            }
        });
    }

    /**
     * Restores focusability; it does not show the keyboard again.
     */
    private void hideBottomDialog() {
        mViewBinding.rlBottomDialog.setVisibility(View.GONE);
        mViewBinding.inputText.setFocusable(true);
        mViewBinding.inputText.setFocusableInTouchMode(true);
    }

    @Override
    protected AiChatPresenter createPresenter() {
        return new AiChatPresenter();
    }

    /**
     * Does not send yet: it stores the text and asks for a fresh profile, and getUserProfile sends
     * it when the profile arrives. A null profile or a load error drops the stored text, so
     * nothing is sent.
     */
    private void sendMessage(String question) {
        if (TextUtils.isEmpty(question)) return;
        pendingSendMessage = question;
        pendingPointCheckBeforeSend = true;
        mPresenter.getUserProfile();
    }

    /**
     * Sends only while the desktop is online and opens the relay socket if it is missing. The
     * first message of a new session creates a local UUID as session id and is also passed as the
     * session title. The attachment payload is built as a call argument before
     * clearImageAttachments runs, so the images go out with this message and are then removed.
     */
    private void sendMessageAfterPointCheck(String question) {
        if (!isPcOnline) {
            ToastUtils.showToast("请启动桌面端"+ getString(R.string.app_name) +"应用，进行下一步操作");
            return;
        }
        if (relayWebSocket == null) {
            connectRelayWebSocket();
        }
        boolean isNewSession = TextUtils.isEmpty(currentSessionId);
        if (isNewSession) {
            currentSessionId = UUID.randomUUID().toString();
        }
        mViewBinding.llLayoutChooseModel.setVisibility(View.GONE);
        mViewBinding.smartRefreshLayout.setVisibility(View.VISIBLE);
        isInNewConversationState = false;
        // The user bubble is added locally right away; when the server later echoes the same text,
        // findDuplicateUserMessageIndex matches it so it is not shown twice.
        messages.add(new ChatHistoryListBean.MessagesBean(question, "user", false, false));
        chatAdapter.notifyItemInserted(messages.size() - 1);
        mViewBinding.inputText.setText("");
        mViewBinding.sendButton.setVisibility(View.VISIBLE);
        mViewBinding.sendButton.setBackgroundResource(R.mipmap.icon_chat_send_logo_gray);
        mViewBinding.sendButton.setEnabled(false);
        mViewBinding.sendRecordButton.setVisibility(View.GONE);
        // Marks a reply as pending: send stays disabled and the loading animation shows until a
        // complete or error event arrives.
        isOutPut = true;
        refreshSendButtonState();
        KeyboardUtils.hideSoftInput(this);
        // 滚动到底部
        chatAdapter.notifyDataSetChanged();
        mViewBinding.nestedScrollView.postDelayed(() -> {
            mViewBinding.nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
        }, 100);
        // Records the question in the drawer's session entry so the list updates before the server
        // answers.
        syncSessionUserMessage(currentSessionId, question);
        mPresenter.sendMessage(currentSessionId, question, isNewSession ? question : null, "main", modelId, buildImageAttachmentPayload());
        clearImageAttachments();
    }

    /**
     * Stops any recognizer, detaches adapter listeners that point back at this activity and closes
     * the relay socket, which also cancels the pending ping and reconnect posts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (asrLock) {
            if (mAsr != null) {
                try {
                    mAsr.stopListener(false);
                } catch (Throwable ignored) {
                }
                mAsr = null;
            }
            isAsrRunning = false;
        }
        if (chatAdapter != null && chatAdapter.getListener() != null) {
            chatAdapter.setOnActionListener(null);
        }
        disconnectRelayWebSocket();
        if (chatListAdapter != null) {
            chatListAdapter.setOnActionListener(null);
        }
        if (imageAttachmentAdapter != null) {
            imageAttachmentAdapter.setOnItemChildClickListener(null);
        }
    }

    /**
     * The view is at the bottom when scrollY + height - bottom padding reaches the content height:
     * scrollY 1200, height 800, padding 0 and content 2000 gives 2000 ≥ 2000, so true. With no
     * child it counts as at the bottom.
     */
    private boolean isAtBottom(NestedScrollView scrollView) {
        if (scrollView.getChildCount() == 0) return true;

        View child = scrollView.getChildAt(0);
        int scrollY = scrollView.getScrollY();
        int scrollViewHeight = scrollView.getHeight();
        int contentHeight = child.getHeight();
        return scrollY + scrollViewHeight - scrollView.getPaddingBottom() >= contentHeight;
    }

    /**
     * Auto-scroll is allowed only when the user has neither scrolled away nor is touching the
     * chat.
     */
    private boolean shouldAutoScroll() {
        // 只有在用户没有主动滚动且没有交互时才自动滚动
        return !isUserScrolled && !isUserInteracting;
    }

    /**
     * Called while output streams in. After 100 ms it scrolls to the bottom, and 100 ms later it
     * checks again: at the bottom it hides the jump button, otherwise it calls itself again. This
     * repeats until the bottom is reached or the user takes over, and isAutoScrolling is cleared
     * on each exit.
     */
    @Override
    public void scrollSelect() {
        if (shouldAutoScroll()) {
            isAutoScrolling = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViewBinding.nestedScrollView.postDelayed(() -> {
                        if (shouldAutoScroll()) {
                            mViewBinding.nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                            // 延迟一点后检查是否真的到底部了
                            mViewBinding.nestedScrollView.postDelayed(() -> {
                                isAutoScrolling = false;
                                // 如果真的到底部了，重置用户滚动标志
                                if (isAtBottom(mViewBinding.nestedScrollView)) {
                                    isUserScrolled = false;
                                    mViewBinding.ivScrollBottom.setVisibility(View.GONE);
                                } else {
                                    // 还没到底部，再滚动一次
                                    scrollSelect();
                                }
                            }, 100);
                        } else {
                            isAutoScrolling = false;
                        }
                    }, 100);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results that carry selected items and come back with the image request code
        // are handled; any other result is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == REQUEST_CODE_IMAGE_PICK && data != null) {
            ArrayList<ImageItem> selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            handlePickedImages(selectedImages);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the relay socket on every pause; the manual-close flag stops it from reconnecting
        // until pcOnline reopens it after the next resume.
        disconnectRelayWebSocket();
    }

    /**
     * Wires up the drawer. Opening it locks the text box and model chooser and refreshes the
     * profile and the session list; closing it unlocks them. Tapping a session shows it and closes
     * the drawer.
     */
    public void initSlideMenu() {
        mViewBinding.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                mViewBinding.inputText.setClickable(false);
                mViewBinding.inputText.setFocusable(false);
                mViewBinding.inputText.setFocusableInTouchMode(false);
                mViewBinding.llModelChoose.setClickable(false);
                mPresenter.getUserProfile();
                mPresenter.listAllSessions();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mViewBinding.inputText.setClickable(true);
                mViewBinding.inputText.setFocusable(true);
                mViewBinding.inputText.setFocusableInTouchMode(true);
                mViewBinding.llModelChoose.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        mViewBinding.ivOpenDrawerlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewBinding.drawerLayout != null) mViewBinding.drawerLayout.openDrawer(Gravity.START);
            }
        });
        mViewBinding.tvTips.setText("请通过"+getString(R.string.app_name) +"官网或PC客户端购买特权");
        mViewBinding.llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UserInfoActivity.class));
            }
        });
        mViewBinding.llIntegralLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The points page needs the balance from the profile, so it stays closed until the
                // first profile has loaded.
                if (userInfoBean == null) {
                    ToastUtils.showToast("用户信息获取中，请稍后再试");
                    return;
                }
                ActivitysBuilder.build(MainActivity.this, IntegralRecordActivity.class)
                        .putExtra("score", userInfoBean.getUserPoint())
                        .withAnimation(R.anim.fade_in, R.anim.fade_out)
                        .startActivity();
            }
        });

        GridItemDecoration gridItemDecoration = new GridItemDecoration
                .Builder(MyApplication.getContext())
                .setColor(getResources().getColor(R.color.transparent)) // 设置分割线的颜色 资源文件
                .setHorizontalSpan(ScreenUtils.dip2px(MyApplication.getContext(), 0))// 横向分割线的高度
                .setVerticalSpan(ScreenUtils.dip2px(MyApplication.getContext(), 0))// 竖向分割线的高度
                .setShowLastLine(false) // 是否显示最后一条分割线 不设置的话默认的不显示
                .build();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyApplication.getContext(), 1);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mViewBinding.rvAiChatHistory.setLayoutManager(gridLayoutManager);
        mViewBinding.rvAiChatHistory.addItemDecoration(gridItemDecoration);
        chatListAdapter = new ChatListAdapter(MyApplication.getContext(), this);
        chatListAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<ChatHistoryListBean>() {
            @Override
            public void onItemClick(ChatHistoryListBean chatHistoryListBean, int position) {
                showHistoryList(chatHistoryListBean.getId());
                mViewBinding.drawerLayout.close();
            }
        });
        chatListAdapter.setDataList(homeAiChatRecordsList);
        chatListAdapter.setOnActionListener(this);
        mViewBinding.rvAiChatHistory.setAdapter(chatListAdapter);
        mViewBinding.tvHelpSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyApplication.getContext(), SuggestActivity.class));
            }
        });
        mViewBinding.tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyApplication.getContext(), AboutActivity.class));
            }
        });
    }

    /**
     * Deletes one session at a time; the id is kept in pendingDeleteSessionIds as the fallback
     * when the success callback returns no ids.
     */
    @Override
    public void onDelete(String sessionId, int position) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        pendingDeleteSessionIds.clear();
        pendingDeleteSessionIds.add(sessionId);
        mPresenter.deleteSessions(new ArrayList<>(pendingDeleteSessionIds));
    }

    /**
     * Builds a new popup and adapter on every open, fed from modelList. Picking an entry sets
     * modelId and the shown name and dismisses the popup. It appears 40 dp to the right of the
     * chooser's left edge and 15 dp below its bottom.
     */
    private void showModelPopup(View anchorView) {
        View popupView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.popup_choose_model_menu, null);
        // 创建 PopupWindow
        int width = ConvertUtils.dp2px(140);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透明
        popupWindow.setOutsideTouchable(true); // 点击外部关闭
        popupWindow.setAnimationStyle(R.style.PopupWindowAnim);
        // 设置菜单点击事件
        RecyclerView rvModel = popupView.findViewById(R.id.rv_model);
        GridItemDecoration gridItemDecoration = new GridItemDecoration
                .Builder(MyApplication.getContext())
                .setColor(getResources().getColor(R.color.transparent)) // 设置分割线的颜色 资源文件
                .setHorizontalSpan(ScreenUtils.dip2px(MyApplication.getContext(), 0))// 横向分割线的高度
                .setVerticalSpan(ScreenUtils.dip2px(MyApplication.getContext(), 0))// 竖向分割线的高度
                .setShowLastLine(false) // 是否显示最后一条分割线 不设置的话默认的不显示
                .build();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyApplication.getContext(), 1);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvModel.setLayoutManager(gridLayoutManager);
        rvModel.addItemDecoration(gridItemDecoration);
        chatModelListAdapter = new ChatModelListAdapter(MyApplication.getContext(), this);
        chatModelListAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<ChatModelListBean>() {
            @Override
            public void onItemClick(ChatModelListBean chatModelListBean, int position) {
                modelId = chatModelListBean.getModel();
                mViewBinding.tvModelName.setText(chatModelListBean.getName());
                popupWindow.dismiss();
            }
        });
        chatModelListAdapter.setDataList(modelList);
        rvModel.setAdapter(chatModelListAdapter);
        // 显示菜单在按钮下方
        int[] location = new int[2];
        mViewBinding.llModelChoose.getLocationOnScreen(location); // 获取按钮位置

        int xOffset = location[0] + ConvertUtils.dp2px(40);
        int yOffset = location[1] + mViewBinding.llModelChoose.getHeight() + ConvertUtils.dp2px(15);

        popupWindow.showAtLocation(mViewBinding.llModelChoose, Gravity.TOP | Gravity.START, xOffset, yOffset);
    }

    /**
     * Applies the profile to the drawer and the greeting, then finishes any deferred send. Member
     * status 0 and 1 set their labels; any other value leaves the labels as they were. A null
     * profile cancels the pending send.
     */
    @Override
    public void getUserProfile(UserInfoBeans userInfoBeans) {
        if (userInfoBeans == null) {
            if (pendingPointCheckBeforeSend) {
                pendingPointCheckBeforeSend = false;
                pendingSendMessage = null;
            }
            return;
        }
        userInfoBean = userInfoBeans;
        MMKVUtils.put("nickname", userInfoBeans.getNickname(), false);
        mViewBinding.tvNickName.setText(userInfoBeans.getNickname());
        switch (userInfoBeans.getMemberStatus()) {
            case 0:
                mViewBinding.tvMemberStatus.setText("非会员");
                mViewBinding.ivMemberStatus.setBackgroundResource(R.mipmap.icon_member_gray_logo);
                break;
            case 1:
                mViewBinding.tvMemberStatus.setText(userInfoBeans.getMemberExpireTime());
                mViewBinding.ivMemberStatus.setBackgroundResource(R.mipmap.icon_member_logo);
                break;
        }
        mViewBinding.tvScoreCount.setText("积分: "+userInfoBeans.getUserPoint());
        mViewBinding.tvRecommendTitle.setText("HI,"+userInfoBeans.getNickname()+"我能为你做什么呢?");
        if (pendingPointCheckBeforeSend) {
            pendingPointCheckBeforeSend = false;
            String messageToSend = pendingSendMessage;
            pendingSendMessage = null;
            sendMessageAfterPointCheck(messageToSend);
        }
    }

    /**
     * True only when the parsed point balance is above zero.
     */
    private boolean hasAvailableUserPoint(UserInfoBeans userInfoBeans) {
        return getUserPointValue(userInfoBeans).compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Parses the balance text: " 12.5 " becomes 12.5, while empty text, a null profile or text
     * like "abc" all give zero.
     */
    private BigDecimal getUserPointValue(UserInfoBeans userInfoBeans) {
        if (userInfoBeans == null || TextUtils.isEmpty(userInfoBeans.getUserPoint())) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(userInfoBeans.getUserPoint().trim());
        } catch (Exception exception) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Keeps the current modelId if it is still in the new list, otherwise picks the first model,
     * and shows its name. An empty or null list leaves the current model untouched.
     */
    @Override
    public void modelList(ArrayList<ChatModelListBean> chatModelListBeans) {
        if (chatModelListBeans == null || chatModelListBeans.isEmpty()) {
            return;
        }
        ChatModelListBean selectedModel = resolveSelectedModel(chatModelListBeans);
        if (selectedModel == null) {
            selectedModel = chatModelListBeans.get(0);
        }
        modelId = selectedModel.getModel();
        mViewBinding.tvModelName.setText(selectedModel.getName());
        DataUtils.initDataNew(pageNum, modelList, chatModelListBeans, chatModelListAdapter, null, mViewBinding.llEmpty);
    }


    /**
     * A null list counts as empty; it is cached first so a later failed request can fall back to
     * this copy, then applied.
     */
    @Override
    public void listAllSessions(ArrayList<ChatHistoryListBean> chatHistoryListBeans) {
        if (chatHistoryListBeans == null) {
            chatHistoryListBeans = new ArrayList<>();
        }
        saveSessionListToCache(chatHistoryListBeans);
        applySessionList(chatHistoryListBeans);
    }

    /**
     * Shows the error and reapplies the last cached list so the drawer is not left empty.
     */
    @Override
    public void onListAllSessionsFail(String error) {
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(error);
        }
        loadSessionListFromCache();
    }

    /**
     * Any parse error is swallowed and leaves an empty list, which applySessionList turns into the
     * new-conversation state.
     */
    private void loadSessionListFromCache() {
        ArrayList<ChatHistoryListBean> cache = new ArrayList<>();
        try {
            String cacheJson = (String) MMKVUtils.get(KEY_SESSION_LIST_CACHE, "", true);
            if (!TextUtils.isEmpty(cacheJson)) {
                Type type = new TypeToken<ArrayList<ChatHistoryListBean>>() {
                }.getType();
                ArrayList<ChatHistoryListBean> parsed = new Gson().fromJson(cacheJson, type);
                if (parsed != null) {
                    cache = parsed;
                }
            }
        } catch (Exception ignored) {
        }
        applySessionList(cache);
    }

    private void saveSessionListToCache(ArrayList<ChatHistoryListBean> chatHistoryListBeans) {
        try {
            String json = new Gson().toJson(chatHistoryListBeans);
            MMKVUtils.put(KEY_SESSION_LIST_CACHE, json, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the session to show after a list update: the current session if it is still listed,
     * otherwise, unless a new conversation is open, the first session that has messages. An empty
     * list resets to a new conversation.
     */
    private void applySessionList(ArrayList<ChatHistoryListBean> chatHistoryListBeans) {
        this.chatHistoryListBeans = chatHistoryListBeans == null ? new ArrayList<>() : chatHistoryListBeans;
        DataUtils.initDataNew(pageNum, homeAiChatRecordsList, this.chatHistoryListBeans, chatListAdapter, null, mViewBinding.llEmpty);
        if (this.chatHistoryListBeans.size() > 0) {
            String defaultSessionId = null;
            if (containsSession(this.chatHistoryListBeans, currentSessionId)) {
                defaultSessionId = currentSessionId;
            } else if (!isInNewConversationState) {
                defaultSessionId = getDefaultSessionIdForDisplay(this.chatHistoryListBeans);
            }
            if (!TextUtils.isEmpty(defaultSessionId)) {
                pendingSessionToDisplay = defaultSessionId;
                tryDisplayPendingSession();
            }
        } else {
            enterNewConversationState(false);
        }

    }

    /**
     * Resets to an empty, unsaved conversation: no session id, no streaming message, no queued
     * session, nothing pending, and the model chooser shown instead of the chat. The next send
     * creates a new session id.
     */
    private void enterNewConversationState(boolean closeDrawer) {
        isInNewConversationState = true;
        currentSessionId = null;
        currentStreamingMessageId = null;
        pendingSessionToDisplay = null;
        isOutPut = false;
        mViewBinding.llLayoutChooseModel.setVisibility(View.VISIBLE);
        mViewBinding.smartRefreshLayout.setVisibility(View.GONE);
        mViewBinding.ivScrollBottom.setVisibility(View.GONE);
        mViewBinding.inputText.setText("");
        if (messages != null) {
            messages.clear();
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
        if (closeDrawer && mViewBinding.drawerLayout.isOpen()) {
            mViewBinding.drawerLayout.close();
        }
        refreshSendButtonState();
    }

    /**
     * Does nothing until chatAdapter exists; once a session is shown the queue is cleared so it is
     * not shown twice.
     */
    private void tryDisplayPendingSession() {
        if (chatAdapter == null || TextUtils.isEmpty(pendingSessionToDisplay)) {
            return;
        }
        showHistoryList(pendingSessionToDisplay);
        pendingSessionToDisplay = null;
    }

    /**
     * Returns the first session that has any message, otherwise the first session: for [A with no
     * messages, B with 2], B is chosen.
     */
    private String getDefaultSessionIdForDisplay(List<ChatHistoryListBean> sessions) {
        if (sessions == null || sessions.isEmpty()) {
            return null;
        }
        for (ChatHistoryListBean session : sessions) {
            if (session == null) {
                continue;
            }
            if (hasRenderableMessages(session.getMessages())) {
                return session.getId();
            }
        }
        return sessions.get(0).getId();
    }

    /**
     * True as soon as one non-null message exists; the message content is not checked here.
     */
    private boolean hasRenderableMessages(List<ChatHistoryListBean.MessagesBean> sessionMessages) {
        if (sessionMessages == null || sessionMessages.isEmpty()) {
            return false;
        }
        for (ChatHistoryListBean.MessagesBean message : sessionMessages) {
            if (message == null) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * A null value counts as offline. Going offline ends any streaming state so send is not stuck
     * disabled. The socket connect that follows does nothing if a socket exists or no token is
     * stored.
     */
    @Override
    public void pcOnline(Boolean pcOnline) {
        isPcOnline = pcOnline != null && pcOnline;
        if (!isPcOnline) {
            currentStreamingMessageId = null;
            isOutPut = false;
        }
        Log.e("pcOnline", "pcOnline: "+pcOnline);
        updatePcOnlineUi();
        refreshSendButtonState();
        connectRelayWebSocket();
    }

    /**
     * The server's session id, when present, replaces the locally generated UUID so later relay
     * events match the shown session.
     */
    @Override
    public void sendMessageResult(String sessionId) {
        Log.e("sendMessage", "sessionId: "+sessionId);
        if (!TextUtils.isEmpty(sessionId)) {
            currentSessionId = sessionId;
        }
    }

    /**
     * Resets everything a failed request could leave half done: the deferred send, the upload
     * batch and its temporary files, and the streaming state that keeps send disabled.
     */
    @Override
    public void onLoadError(String error) {
        super.onLoadError(error);
        hideLoading();
        if (pendingPointCheckBeforeSend) {
            pendingPointCheckBeforeSend = false;
            pendingSendMessage = null;
        }
        cleanupPendingCompressedFiles();
        pendingUploadOriginalPaths.clear();
        pendingUploadLocalPaths.clear();
        currentStreamingMessageId = null;
        isOutPut = false;
        refreshSendButtonState();
    }

    /**
     * Shows one session from chatHistoryListBeans: it marks it selected in the drawer, refills the
     * visible list with only the messages shouldRenderMessage accepts and scrolls to the end. An
     * unknown id changes nothing.
     */
    public void showHistoryList(String clickedId) {
        if (chatHistoryListBeans == null || chatHistoryListBeans.isEmpty()) return;
        for (int i = 0; i < chatHistoryListBeans.size(); i++) {
            if (clickedId.equals(chatHistoryListBeans.get(i).getId())) {
                isInNewConversationState = false;
                currentSessionId = clickedId;
                chatListAdapter.setSelectedId(clickedId);
                mViewBinding.llLayoutChooseModel.setVisibility(View.GONE);
                mViewBinding.smartRefreshLayout.setVisibility(View.VISIBLE);
                List<ChatHistoryListBean.MessagesBean> historyMessages = chatHistoryListBeans.get(i).getMessages();
                chatAdapter.messages.clear();
                if (historyMessages != null) {
                    for (ChatHistoryListBean.MessagesBean historyMessage : historyMessages) {
                        if (historyMessage == null) {
                            continue;
                        }
                        if (!shouldRenderMessage(historyMessage.getType(), historyMessage.getContent(), historyMessage.getMetadata())) {
                            continue;
                        }
                        chatAdapter.messages.add(historyMessage);
                    }
                }
                chatAdapter.notifyDataSetChanged();
                scrollChatToBottomWithoutFocus();
                break;
            }
        }
    }

    /**
     * Scrolls without fullScroll, which can move focus and open the keyboard. The post waits for
     * layout: content 3000 px in an 800 px view scrolls to 2200, and shorter content to 0.
     */
    private void scrollChatToBottomWithoutFocus() {
        mViewBinding.nestedScrollView.post(() -> {
            View childView = mViewBinding.nestedScrollView.getChildAt(0);
            if (childView == null) {
                return;
            }
            int targetScrollY = Math.max(0, childView.getMeasuredHeight() - mViewBinding.nestedScrollView.getHeight());
            mViewBinding.nestedScrollView.scrollTo(0, targetScrollY);
        });
    }

    /**
     * Null entries are skipped; an empty id or list gives false.
     */
    private boolean containsSession(List<ChatHistoryListBean> beans, String sessionId) {
        if (beans == null || beans.isEmpty() || TextUtils.isEmpty(sessionId)) {
            return false;
        }
        for (ChatHistoryListBean bean : beans) {
            if (bean == null) {
                continue;
            }
            if (TextUtils.equals(sessionId, bean.getId())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Opens at most one relay socket, and only with a stored token. A "Bearer " prefix is removed
     * and the token is URL-encoded into the query. The domain's scheme is mapped from https to wss
     * or from http to ws, and the relay path is appended as-is.
     */
    private void connectRelayWebSocket() {
        if (client == null || relayWebSocket != null) {
            return;
        }
        String token = (String) MMKVUtils.get("token", "", false);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (token.startsWith("Bearer ")) {
            token = token.substring("Bearer ".length()).trim();
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        String baseUrl = Env.getDomain().replace("https://", "wss://").replace("http://", "ws://");
        String requestUrl = baseUrl + "ws/cowork-relay/app?token=" + Uri.encode(token);
        Request request = new Request.Builder().url(requestUrl).build();
        relayManualClose = false;
        // OkHttp runs these callbacks on its own threads; open, close and failure are posted to
        // relayHandler so relayWebSocket and the ping loop are only changed on the main thread.
        relayWebSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
                relayHandler.post(relayPingRunnable);
            }

            @Override
            public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
                // Messages are parsed on the socket thread; handleRelayMessage posts the resulting
                // UI work itself.
                handleRelayMessage(text);
            }

            @Override
            public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
                relayHandler.post(() -> onRelaySocketEnded(webSocket));
            }

            @Override
            public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
                relayHandler.post(() -> onRelaySocketEnded(webSocket));
            }
        });
    }

    /** 连接关闭或失败（在主线程）：暂停后又恢复时，旧连接的回调晚到，只处理当前连接 */
    private void onRelaySocketEnded(WebSocket webSocket) {
        if (webSocket != relayWebSocket) {
            return;
        }
        relayWebSocket = null;
        relayHandler.removeCallbacks(relayPingRunnable);
        // A socket that ended on its own is retried after 3 seconds; one closed by
        // disconnectRelayWebSocket is not.
        if (!relayManualClose) {
            scheduleRelayReconnect();
        }
    }

    private void disconnectRelayWebSocket() {
        relayManualClose = true;
        relayHandler.removeCallbacks(relayPingRunnable);
        // Clearing everything also drops a pending reconnect and any queued socket-end post, so a
        // closed screen does not reconnect on its own.
        relayHandler.removeCallbacksAndMessages(null);
        if (relayWebSocket != null) {
            // Code 1000 is a normal WebSocket close; the field is cleared at once so the next
            // connect does not wait for the close callback.
            relayWebSocket.close(1000, "app pause");
            relayWebSocket = null;
        }
    }

    private void scheduleRelayReconnect() {
        relayHandler.postDelayed(this::connectRelayWebSocket, 3000);
    }

    /**
     * Unwraps a relay frame. Only frames of type "event" count: desktopStatus updates presence,
     * and streamEvent carries a wrapper whose "data" may be an object or a JSON string, holding an
     * inner event in the same two forms. If the inner object has no "event" name, the wrapper
     * itself is used. Malformed JSON is dropped silently.
     */
    private void handleRelayMessage(String payload) {
        try {
            Log.e("relay_ws", "raw: "+payload);
            JSONObject root = new JSONObject(payload);
            if (!"event".equals(root.optString("type"))) {
                return;
            }
            String action = root.optString("action");
            if ("desktopStatus".equals(action)) {
                JSONObject data = root.optJSONObject("data");
                boolean online = data != null && data.optBoolean("online", false);
                runOnUiThread(() -> pcOnline(online));
                return;
            }
            if (!"streamEvent".equals(action)) {
                return;
            }
            JSONObject wrapper = root.optJSONObject("data");
            if (wrapper == null) {
                String wrapperRaw = root.optString("data");
                if (!TextUtils.isEmpty(wrapperRaw)) {
                    wrapper = new JSONObject(wrapperRaw);
                }
            }
            if (wrapper == null) {
                return;
            }
            JSONObject event = wrapper.optJSONObject("data");
            if (event == null) {
                String eventRaw = wrapper.optString("data");
                if (!TextUtils.isEmpty(eventRaw) && eventRaw.startsWith("{")) {
                    event = new JSONObject(eventRaw);
                }
            }
            // Example:
            // {"type":"event","action":"streamEvent","sessionId":"s1","data":{"data":{"event":"messageUpdate","messageId":"m1","content":"Hi"}}}
            // yields event name messageUpdate with the inner object as event and s1 as the
            // session.
            if (event == null || TextUtils.isEmpty(event.optString("event"))) {
                event = wrapper;
            }
            // The session id comes from the root first, then the event, and finally the shown
            // session.
            String sessionId = root.optString("sessionId");
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = event.optString("sessionId");
            }
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = currentSessionId;
            }
            String eventName = event.optString("event");
            if (TextUtils.isEmpty(eventName)) {
                eventName = root.optString("event");
            }
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            final String finalSessionId = sessionId;
            final String finalEventName = eventName;
            final JSONObject finalEvent = event;
            // Whether the event belongs on screen is decided here, on the socket thread, before
            // the UI post.
            final boolean isCurrentSession = !TextUtils.isEmpty(currentSessionId) && !TextUtils.isEmpty(finalSessionId) && currentSessionId.equals(finalSessionId);
            runOnUiThread(() -> handleStreamEvent(finalSessionId, finalEvent, finalEventName, isCurrentSession));
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies one stream event. message and messageUpdate merge content into the session list and,
     * for the shown session, into the visible list; complete and error set the session status and,
     * for the shown session, end the pending-reply state. Other event names are ignored.
     */
    private void handleStreamEvent(String sessionId, JSONObject event, String eventName, boolean isCurrentSession) {
        Log.e("relay_ws", "event: "+eventName+" sessionId="+sessionId);
        // A message event carries either a nested "message" (as an object or a JSON string) or
        // flat fields on the event itself; both paths use content, falling back to text.
        if ("message".equals(eventName)) {
            JSONObject message = event.optJSONObject("message");
            if (message == null) {
                String messageRaw = event.optString("message");
                if (!TextUtils.isEmpty(messageRaw)) {
                    try {
                        message = new JSONObject(messageRaw);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (message != null) {
                String type = normalizeIncomingType(message.optString("type"));
                String messageId = message.optString("id");
                String content = message.optString("content");
                Object metadata = normalizeIncomingMetadata(message.opt("metadata"));
                if (TextUtils.isEmpty(content)) {
                    content = message.optString("text");
                }
                // An event with neither a type nor any text is dropped.
                if (!TextUtils.isEmpty(type) || !TextUtils.isEmpty(content)) {
                    currentStreamingMessageId = messageId;
                    syncSessionMessage(sessionId, messageId, type, content, metadata);
                    if (isCurrentSession) {
                        upsertRealtimeMessage(messageId, type, content, metadata);
                    }
                }
            } else {
                // A missing messageId falls back to the message currently streaming, so successive
                // updates land on the same bubble.
                String messageId = event.optString("messageId", currentStreamingMessageId);
                String type = normalizeIncomingType(event.optString("type"));
                String content = event.optString("content");
                Object metadata = normalizeIncomingMetadata(event.opt("metadata"));
                if (TextUtils.isEmpty(content)) {
                    content = event.optString("text");
                }
                if (!TextUtils.isEmpty(type) || !TextUtils.isEmpty(content)) {
                    currentStreamingMessageId = messageId;
                    syncSessionMessage(sessionId, messageId, type, content, metadata);
                    if (isCurrentSession) {
                        upsertRealtimeMessage(messageId, type, content, metadata);
                    }
                }
            }
            // Any message event for the shown session keeps the reply pending.
            if (isCurrentSession) {
                isOutPut = true;
                refreshSendButtonState();
            }
            return;
        }
        // The text is taken from content, then text, then delta, then the nested message's content
        // or text. Whichever is found is stored as the message's whole content rather than
        // appended.
        if ("messageUpdate".equals(eventName)) {
            String messageId = event.optString("messageId", currentStreamingMessageId);
            String type = normalizeIncomingType(event.optString("type"));
            String content = event.optString("content");
            if (TextUtils.isEmpty(content)) {
                content = event.optString("text");
            }
            if (TextUtils.isEmpty(content)) {
                content = event.optString("delta");
            }
            if (TextUtils.isEmpty(content)) {
                JSONObject nestedMessage = event.optJSONObject("message");
                if (nestedMessage != null) {
                    if (TextUtils.isEmpty(messageId)) {
                        messageId = nestedMessage.optString("id", currentStreamingMessageId);
                    }
                    if (TextUtils.isEmpty(type)) {
                        type = normalizeIncomingType(nestedMessage.optString("type"));
                    }
                    content = nestedMessage.optString("content");
                    if (TextUtils.isEmpty(content)) {
                        content = nestedMessage.optString("text");
                    }
                }
            }
            Object metadata = normalizeIncomingMetadata(event.opt("metadata"));
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(type)) {
                return;
            }
            // Metadata falls back to the nested message when the event has none at the top level.
            if (metadata == null) {
                JSONObject nestedMessage = event.optJSONObject("message");
                if (nestedMessage != null) {
                    metadata = normalizeIncomingMetadata(nestedMessage.opt("metadata"));
                }
            }
            currentStreamingMessageId = messageId;
            syncSessionMessage(sessionId, messageId, type, content, metadata);
            if (isCurrentSession) {
                upsertRealtimeMessage(messageId, type, content, metadata);
                isOutPut = true;
                refreshSendButtonState();
            }
            return;
        }
        // complete and error also reassign currentSessionId for the shown session and clear the
        // streaming id, so the next update starts a new bubble.
        if ("complete".equals(eventName)) {
            syncSessionStatus(sessionId, "completed");
            if (isCurrentSession) {
                currentSessionId = sessionId;
                currentStreamingMessageId = null;
                isOutPut = false;
                refreshSendButtonState();
            }
            return;
        }
        if ("error".equals(eventName)) {
            syncSessionStatus(sessionId, "error");
            if (isCurrentSession) {
                currentSessionId = sessionId;
                currentStreamingMessageId = null;
                isOutPut = false;
                refreshSendButtonState();
            }
        }
    }

    /**
     * Merges one streamed message into a session's stored list, creating the session if needed. A
     * match is looked for in this order: same id (searching from the end), then, when there is no
     * id, the last message if it has the same type, then for user messages an equal-text user
     * message. Without a match a new message is added only if shouldRenderMessage accepts it.
     */
    private void syncSessionMessage(String sessionId, String messageId, String type, String content, Object metadata) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        String normalizedType = normalizeIncomingType(type);
        if (TextUtils.isEmpty(normalizedType)) {
            normalizedType = "assistant";
        }
        String finalContent = content == null ? "" : content;
        ChatHistoryListBean session = ensureSessionForStream(sessionId);
        if (session == null) {
            return;
        }
        List<ChatHistoryListBean.MessagesBean> list = session.getMessages();
        if (list == null) {
            list = new ArrayList<>();
            session.setMessages(list);
        }
        ChatHistoryListBean.MessagesBean target = null;
        if (!TextUtils.isEmpty(messageId)) {
            for (int i = list.size() - 1; i >= 0; i--) {
                ChatHistoryListBean.MessagesBean item = list.get(i);
                if (messageId.equals(item.getId())) {
                    target = item;
                    break;
                }
            }
        }
        // Without an id, consecutive chunks of the same type are treated as one growing message.
        if (target == null && TextUtils.isEmpty(messageId) && !list.isEmpty()) {
            ChatHistoryListBean.MessagesBean last = list.get(list.size() - 1);
            if (normalizedType.equals(last.getType())) {
                target = last;
            }
        }
        // Matches the server echo of a question that syncSessionUserMessage already stored.
        if (target == null && "user".equals(normalizedType)) {
            int duplicateUserMessageIndex = findDuplicateUserMessageIndex(list, finalContent);
            if (duplicateUserMessageIndex >= 0) {
                target = list.get(duplicateUserMessageIndex);
            }
        }
        if (target == null) {
            if (!shouldRenderMessage(normalizedType, finalContent, metadata)) {
                return;
            }
            target = new ChatHistoryListBean.MessagesBean(finalContent, normalizedType, false, false);
            if (!TextUtils.isEmpty(messageId)) {
                target.setId(messageId);
            }
            if (metadata != null) {
                target.setMetadata(metadata);
            }
            target.setTimestamp(System.currentTimeMillis());
            list.add(target);
        } else {
            // Blank text never overwrites existing content, so an update that carries only
            // metadata keeps the text.
            if (hasNonBlankText(finalContent)) {
                target.setContent(finalContent);
            }
            if (TextUtils.isEmpty(target.getType())) {
                target.setType(normalizedType);
            }
            if (!TextUtils.isEmpty(messageId) && TextUtils.isEmpty(target.getId())) {
                target.setId(messageId);
            }
            if (metadata != null) {
                target.setMetadata(metadata);
            }
        }
        session.setUpdatedAt(System.currentTimeMillis());
        // A session that already has a status keeps it; only a session without one is marked
        // running.
        if (TextUtils.isEmpty(session.getStatus())) {
            session.setStatus("running");
        }
        notifySessionListChanged();
    }

    /**
     * Stores the question under a fresh random id and marks the session running. The first
     * question becomes the title only when the session has none.
     */
    private void syncSessionUserMessage(String sessionId, String question) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(question)) {
            return;
        }
        ChatHistoryListBean session = ensureSessionForStream(sessionId);
        List<ChatHistoryListBean.MessagesBean> list = session.getMessages();
        if (list == null) {
            list = new ArrayList<>();
            session.setMessages(list);
        }
        ChatHistoryListBean.MessagesBean userMessage = new ChatHistoryListBean.MessagesBean(question, "user", false, false);
        userMessage.setId(UUID.randomUUID().toString());
        userMessage.setTimestamp(System.currentTimeMillis());
        list.add(userMessage);
        if (TextUtils.isEmpty(session.getTitle())) {
            session.setTitle(question);
        }
        session.setStatus("running");
        session.setUpdatedAt(System.currentTimeMillis());
        notifySessionListChanged();
    }

    /**
     * Creates the session entry if it is missing, so a status event for an unknown session still
     * shows in the drawer.
     */
    private void syncSessionStatus(String sessionId, String status) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        ChatHistoryListBean session = ensureSessionForStream(sessionId);
        if (session == null) {
            return;
        }
        session.setStatus(status);
        session.setUpdatedAt(System.currentTimeMillis());
        notifySessionListChanged();
    }

    /**
     * Returns the stored session with this id, or creates a placeholder titled "新会话" with running
     * status and the "main" agent, inserted at the top of both the full list and the drawer list.
     * The lookup calls equals on sessionId, so callers pass a non-empty id.
     */
    private ChatHistoryListBean ensureSessionForStream(String sessionId) {
        if (chatHistoryListBeans == null) {
            chatHistoryListBeans = new ArrayList<>();
        }
        for (ChatHistoryListBean bean : chatHistoryListBeans) {
            if (sessionId.equals(bean.getId())) {
                return bean;
            }
        }
        ChatHistoryListBean session = new ChatHistoryListBean();
        session.setId(sessionId);
        session.setTitle("新会话");
        session.setStatus("running");
        session.setAgentId("main");
        session.setPinned(false);
        long now = System.currentTimeMillis();
        session.setCreatedAt(now);
        session.setUpdatedAt(now);
        session.setMessages(new ArrayList<>());
        chatHistoryListBeans.add(0, session);
        homeAiChatRecordsList.add(0, session);
        return session;
    }

    /**
     * Each change rewrites the cache, so the drawer survives a restart even before the server list
     * arrives.
     */
    private void notifySessionListChanged() {
        if (chatHistoryListBeans != null) {
            saveSessionListToCache(chatHistoryListBeans);
        }
        if (chatListAdapter != null) {
            chatListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The visible counterpart of syncSessionMessage on the messages list. Without an id, the last
     * bubble of the same type is overwritten; a user message matching an earlier bubble only takes
     * its id and metadata; otherwise it updates by id or appends. It then scrolls to the bottom
     * after 80 ms.
     */
    private void upsertRealtimeMessage(String messageId, String type, String content, Object metadata) {
        String normalizedType = normalizeIncomingType(type);
        if (TextUtils.isEmpty(normalizedType)) {
            normalizedType = "assistant";
        }
        String finalContent = content == null ? "" : content;
        if (TextUtils.isEmpty(messageId) && !messages.isEmpty()) {
            int last = messages.size() - 1;
            if (normalizedType.equals(messages.get(last).getType())) {
                messages.get(last).setContent(finalContent);
                if (metadata != null) {
                    messages.get(last).setMetadata(metadata);
                }
                chatAdapter.notifyItemChanged(last);
                mViewBinding.nestedScrollView.postDelayed(() -> {
                    mViewBinding.nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                }, 80);
                return;
            }
        }
        // Here the local bubble added by sendMessageAfterPointCheck picks up the server id, so
        // later updates with that id find it.
        if ("user".equals(normalizedType)) {
            int duplicateUserMessageIndex = findDuplicateUserMessageIndex(messages, finalContent);
            if (duplicateUserMessageIndex >= 0) {
                ChatHistoryListBean.MessagesBean duplicateMessage = messages.get(duplicateUserMessageIndex);
                if (!TextUtils.isEmpty(messageId) && TextUtils.isEmpty(duplicateMessage.getId())) {
                    duplicateMessage.setId(messageId);
                }
                if (metadata != null) {
                    duplicateMessage.setMetadata(metadata);
                }
                chatAdapter.notifyItemChanged(duplicateUserMessageIndex);
                mViewBinding.nestedScrollView.postDelayed(() -> {
                    mViewBinding.nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                }, 80);
                return;
            }
        }
        int index = findMessageIndexById(messageId);
        if (index >= 0) {
            // As in the stored list, blank text keeps the existing content.
            if (hasNonBlankText(finalContent)) {
                messages.get(index).setContent(finalContent);
            }
            if (metadata != null) {
                messages.get(index).setMetadata(metadata);
            }
            chatAdapter.notifyItemChanged(index);
        } else {
            if (!shouldRenderMessage(normalizedType, finalContent, metadata)) {
                return;
            }
            ChatHistoryListBean.MessagesBean item = new ChatHistoryListBean.MessagesBean(finalContent, normalizedType, false, false);
            if (!TextUtils.isEmpty(messageId)) {
                item.setId(messageId);
            }
            if (metadata != null) {
                item.setMetadata(metadata);
            }
            item.setTimestamp(System.currentTimeMillis());
            messages.add(item);
            chatAdapter.notifyItemInserted(messages.size() - 1);
        }
        mViewBinding.nestedScrollView.postDelayed(() -> {
            mViewBinding.nestedScrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
        }, 80);
    }

    /**
     * Trims the type; null, empty or whitespace-only gives "".
     */
    private String normalizeIncomingType(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        String normalized = type.trim();
        if (TextUtils.isEmpty(normalized)) {
            return "";
        }
        return normalized;
    }

    /**
     * JSONObject.NULL, the JSON null placeholder, counts as no metadata, so it never replaces real
     * metadata.
     */
    private Object normalizeIncomingMetadata(Object metadata) {
        if (metadata == null || metadata == JSONObject.NULL) {
            return null;
        }
        return metadata;
    }

    /**
     * tool_result messages are hidden; assistant messages need non-blank text; user messages need
     * text or image attachments; any other type needs text or some metadata. An assistant message
     * of "   " is therefore hidden.
     */
    private boolean shouldRenderMessage(String type, String content, Object metadata) {
        String normalizedType = normalizeIncomingType(type);
        if ("tool_result".equals(normalizedType)) {
            return false;
        }
        if ("assistant".equals(normalizedType)) {
            return hasNonBlankText(content);
        }
        if ("user".equals(normalizedType)) {
            return hasNonBlankText(content) || hasImageAttachments(metadata);
        }
        return hasNonBlankText(content) || metadata != null;
    }

    private boolean hasNonBlankText(String content) {
        return !TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim());
    }

    /**
     * Accepts a JSONObject or anything whose string form parses as one, and looks for a non-empty
     * imageAttachments array; anything unparsable gives false.
     */
    private boolean hasImageAttachments(Object metadata) {
        if (metadata == null || metadata == JSONObject.NULL) {
            return false;
        }
        try {
            JSONObject metadataObj = metadata instanceof JSONObject
                    ? (JSONObject) metadata
                    : new JSONObject(String.valueOf(metadata));
            JSONArray images = metadataObj.optJSONArray("imageAttachments");
            return images != null && images.length() > 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Scans user messages from the end for equal text. The newest match without an id wins at
     * once; otherwise the newest match that has an id is returned. For [user "hi" id=a, user "hi"
     * no id] the result is 1; if both had ids it would still be 1.
     */
    private int findDuplicateUserMessageIndex(List<ChatHistoryListBean.MessagesBean> list, String content) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        int firstMatchedWithId = -1;
        for (int i = list.size() - 1; i >= 0; i--) {
            ChatHistoryListBean.MessagesBean item = list.get(i);
            if (item == null || !"user".equals(item.getType())) {
                continue;
            }
            if (!TextUtils.equals(item.getContent(), content)) {
                continue;
            }
            if (TextUtils.isEmpty(item.getId())) {
                return i;
            }
            if (firstMatchedWithId < 0) {
                firstMatchedWithId = i;
            }
        }
        return firstMatchedWithId;
    }

    /**
     * Searches from the end, since streamed messages are usually the newest; an empty id gives -1.
     */
    private int findMessageIndexById(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return -1;
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messageId.equals(messages.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses the bottom-bar buttons. While a reply is pending or the desktop is offline, send is
     * shown greyed and disabled, and image upload follows presence. Otherwise text in the box
     * shows an enabled send button, and an empty box shows the voice button instead.
     */
    private void refreshSendButtonState() {
        updateOutputLoadingState();
        boolean inputHasText = mViewBinding.inputText.getText() != null
                && mViewBinding.inputText.getText().length() > 0;
        if (isOutPut || !isPcOnline) {
            mViewBinding.sendRecordButton.setVisibility(View.GONE);
            mViewBinding.sendButton.setVisibility(View.VISIBLE);
            mViewBinding.sendButton.setBackgroundResource(R.mipmap.icon_chat_send_logo_gray);
            mViewBinding.sendButton.setEnabled(false);
            mViewBinding.imageUploadButton.setEnabled(isPcOnline);
            return;
        }
        mViewBinding.imageUploadButton.setEnabled(true);
        if (inputHasText) {
            mViewBinding.sendRecordButton.setVisibility(View.GONE);
            mViewBinding.sendButton.setVisibility(View.VISIBLE);
            mViewBinding.sendButton.setBackgroundResource(R.mipmap.icon_chat_send_logo);
            mViewBinding.sendButton.setEnabled(true);
        } else {
            mViewBinding.sendRecordButton.setVisibility(View.VISIBLE);
            mViewBinding.sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * The loading row follows isOutPut; the frame animation starts or stops only if the image
     * holds an AnimationDrawable and is not already in that state.
     */
    private void updateOutputLoadingState() {
        boolean shouldShowLoading = isOutPut;
        mViewBinding.llOutputLoading.setVisibility(shouldShowLoading ? View.VISIBLE : View.GONE);
        if (!(mViewBinding.ivOutputLoading.getDrawable() instanceof AnimationDrawable)) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) mViewBinding.ivOutputLoading.getDrawable();
        if (shouldShowLoading) {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * Offline disables typing, focus, voice and image upload in one place; refreshSendButtonState
     * handles the send button separately.
     */
    private void updatePcOnlineUi() {
        mViewBinding.ivOnlineStatus.setImageResource(isPcOnline ? R.mipmap.icon_online_status_logo : R.mipmap.icon_offline_status_logo);
        mViewBinding.inputText.setEnabled(isPcOnline);
        mViewBinding.inputText.setFocusable(isPcOnline);
        mViewBinding.inputText.setFocusableInTouchMode(isPcOnline);
        mViewBinding.inputText.setClickable(isPcOnline);
        mViewBinding.sendRecordButton.setEnabled(isPcOnline);
        mViewBinding.imageUploadButton.setEnabled(isPcOnline);
    }

    /**
     * Keeps the current model when it is still in the list and otherwise falls back to the first
     * entry.
     */
    private ChatModelListBean resolveSelectedModel(List<ChatModelListBean> models) {
        if (models == null || models.isEmpty()) {
            return null;
        }
        if (!TextUtils.isEmpty(modelId)) {
            for (ChatModelListBean model : models) {
                if (model == null) {
                    continue;
                }
                if (TextUtils.equals(modelId, model.getModel())) {
                    return model;
                }
            }
        }
        return models.get(0);
    }
    /**
     * Sets up the horizontal preview strip. A tap on the image at position equal to the data size
     * (one past the last picture) opens the picker; a delete tap removes the same index from both
     * parallel lists and refreshes the strip.
     */
    private void initImageAttachmentPreview() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mViewBinding.rvImageAttachments.setLayoutManager(layoutManager);
        imageAttachmentAdapter = new SuggestImageAdapter(imageAttachmentPreviewUrls);
        imageAttachmentAdapter.addChildClickViewIds(R.id.imageView, R.id.iv_del);
        imageAttachmentAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.imageView && position == imageAttachmentAdapter.getData().size()) {
                openImagePickerWithPermission();
                return;
            }
            if (view.getId() == R.id.iv_del && position >= 0 && position < imageAttachments.size()) {
                imageAttachments.remove(position);
                imageAttachmentPreviewUrls.remove(position);
                imageAttachmentAdapter.notifyDataSetChanged();
                updateImageAttachmentView();
                refreshSendButtonState();
            }
        });
        mViewBinding.rvImageAttachments.setAdapter(imageAttachmentAdapter);
        updateImageAttachmentView();
    }

    /**
     * The picker limit is the number of free slots: with 3 images attached only 1 more can be
     * chosen, and with 4 a toast shows instead.
     */
    private void openImagePickerWithPermission() {
        int remain = MAX_IMAGE_ATTACHMENTS - imageAttachments.size();
        if (remain <= 0) {
            ToastUtils.showToast("最多选择4张图片");
            return;
        }
        if (XXPermissions.isGranted(this, Permission.READ_MEDIA_IMAGES)) {
            openImagePicker(remain);
            return;
        }
        mViewBinding.ivPicturePerssions.setVisibility(View.VISIBLE);
        XXPermissions.with(this)
                .permission(Permission.READ_MEDIA_IMAGES)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        mViewBinding.ivPicturePerssions.setVisibility(View.GONE);
                        openImagePicker(remain);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        mViewBinding.ivPicturePerssions.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Multi-select from the gallery with no cropping and no camera tile, limited to the remaining
     * slots; the result comes back in onActivityResult.
     */
    private void openImagePicker(int remain) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(false);
        imagePicker.setSelectLimit(remain);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PICK);
    }

    /**
     * Filters the picked images and starts the upload. It skips null or pathless items, stops at
     * the free slot count and rejects any file of 15 MB or more. Survivors are compressed and
     * uploaded with a loading indicator shown, and uploadFiles pairs the returned URLs with them
     * by index.
     */
    private void handlePickedImages(ArrayList<ImageItem> selectedImages) {
        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        int remain = MAX_IMAGE_ATTACHMENTS - imageAttachments.size();
        if (remain <= 0) {
            ToastUtils.showToast("最多选择4张图片");
            return;
        }
        List<String> paths = new ArrayList<>();
        for (ImageItem item : selectedImages) {
            if (item == null || TextUtils.isEmpty(item.path)) {
                continue;
            }
            if (paths.size() >= remain) {
                break;
            }
            if (calculateImageSize(item.path) >= 15) {
                ToastUtils.showToast("每张图片需小于15MB，请重新上传");
                continue;
            }
            paths.add(item.path);
        }
        if (paths.isEmpty()) {
            return;
        }
        // Temporary files from an earlier batch are deleted before this batch records its own.
        cleanupPendingCompressedFiles();
        List<String> compressedPaths = new ArrayList<>();
        for (String originPath : paths) {
            double beforeMb = calculateImageSize(originPath);
            String compressedPath = compressImageForUpload(originPath);
            double afterMb = calculateImageSize(compressedPath);
            Log.e("image_compress", "file="+new File(originPath).getName()+" before="+String.format(Locale.US, "%.2fMB", beforeMb)+" after="+String.format(Locale.US, "%.2fMB", afterMb)+" source="+originPath+" compressed="+compressedPath);
            compressedPaths.add(compressedPath);
            // Only real copies are tracked for deletion; a GIF or a failed compression returns the
            // original path, which must not be deleted.
            if (!TextUtils.isEmpty(compressedPath) && !TextUtils.equals(originPath, compressedPath)) {
                pendingUploadTempPaths.add(compressedPath);
            }
        }
        pendingUploadOriginalPaths.clear();
        pendingUploadOriginalPaths.addAll(paths);
        pendingUploadLocalPaths.clear();
        pendingUploadLocalPaths.addAll(compressedPaths);
        showLoading();
        mPresenter.uploadFiles(compressedPaths);
    }

    private void updateImageAttachmentView() {
        mViewBinding.rvImageAttachments.setVisibility(imageAttachments.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one name, mimeType and url map per uploaded image for the presenter; attachments
     * without a URL are skipped.
     */
    private List<HashMap<String, String>> buildImageAttachmentPayload() {
        List<HashMap<String, String>> result = new ArrayList<>();
        for (ChatImageAttachment attachment : imageAttachments) {
            if (attachment == null || TextUtils.isEmpty(attachment.url)) {
                continue;
            }
            HashMap<String, String> item = new HashMap<>();
            item.put("name", attachment.name);
            item.put("mimeType", attachment.mimeType);
            item.put("url", attachment.url);
            result.add(item);
        }
        return result;
    }

    /**
     * Called after a send so the next message starts without images; any leftover temporary files
     * are deleted too.
     */
    private void clearImageAttachments() {
        imageAttachments.clear();
        imageAttachmentPreviewUrls.clear();
        cleanupPendingCompressedFiles();
        pendingUploadOriginalPaths.clear();
        pendingUploadLocalPaths.clear();
        if (imageAttachmentAdapter != null) {
            imageAttachmentAdapter.notifyDataSetChanged();
        }
        updateImageAttachmentView();
        refreshSendButtonState();
    }

    /**
     * Turns uploaded URLs into attachments, pairing them by index with the uploaded and original
     * paths over the shortest of the three lists: 3 images with 2 URLs make 2 attachments. The
     * name comes from the original file and the MIME type from the uploaded path, so a compressed
     * PNG is sent as image/jpeg. Temporary files are removed in every case.
     */
    @Override
    public void uploadFiles(List<String> urls) {
        hideLoading();
        if (pendingUploadLocalPaths.isEmpty() || pendingUploadOriginalPaths.isEmpty()) {
            cleanupPendingCompressedFiles();
            return;
        }
        if (urls == null || urls.isEmpty()) {
            cleanupPendingCompressedFiles();
            pendingUploadOriginalPaths.clear();
            pendingUploadLocalPaths.clear();
            ToastUtils.showToast("图片上传失败");
            return;
        }
        int size = Math.min(
                urls.size(),
                Math.min(pendingUploadLocalPaths.size(), pendingUploadOriginalPaths.size())
        );
        for (int i = 0; i < size; i++) {
            // Stops at the cap even if the server returned more URLs.
            if (imageAttachments.size() >= MAX_IMAGE_ATTACHMENTS) {
                break;
            }
            String url = urls.get(i);
            String localPath = pendingUploadLocalPaths.get(i);
            String originalPath = pendingUploadOriginalPaths.get(i);
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath) || TextUtils.isEmpty(originalPath)) {
                continue;
            }
            ChatImageAttachment attachment = new ChatImageAttachment();
            attachment.name = new File(originalPath).getName();
            attachment.mimeType = getMimeType(localPath);
            attachment.url = url;
            imageAttachments.add(attachment);
            imageAttachmentPreviewUrls.add(url);
        }
        cleanupPendingCompressedFiles();
        pendingUploadOriginalPaths.clear();
        pendingUploadLocalPaths.clear();
        if (imageAttachmentAdapter != null) {
            imageAttachmentAdapter.notifyDataSetChanged();
        }
        updateImageAttachmentView();
        refreshSendButtonState();
    }

    @Override
    public void onDeleteSessionsSuccess(List<String> sessionIds) {
        // Prefers the ids the server reports; when none come back, the ids this screen asked to
        // delete are used.
        List<String> deletedSessionIds = (sessionIds != null && !sessionIds.isEmpty())
                ? new ArrayList<>(sessionIds)
                : new ArrayList<>(pendingDeleteSessionIds);
        pendingDeleteSessionIds.clear();
        if (deletedSessionIds.isEmpty()) {
            return;
        }
        removeDeletedSessionsFromLocal(deletedSessionIds);
    }

    @Override
    public void onDeleteSessionsFail(String error) {
        pendingDeleteSessionIds.clear();
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(error);
        }
    }

    /**
     * Removes the ids from both the full list and the drawer list, walking backwards so removals
     * do not skip entries. It then rewrites the cache, refreshes the empty view and resets to a
     * new conversation if the shown session was deleted.
     */
    private void removeDeletedSessionsFromLocal(List<String> sessionIds) {
        if (sessionIds == null || sessionIds.isEmpty()) {
            return;
        }
        Set<String> deleteSet = new HashSet<>(sessionIds);
        boolean deletedCurrentSession = !TextUtils.isEmpty(currentSessionId) && deleteSet.contains(currentSessionId);
        if (chatHistoryListBeans != null && !chatHistoryListBeans.isEmpty()) {
            for (int i = chatHistoryListBeans.size() - 1; i >= 0; i--) {
                ChatHistoryListBean bean = chatHistoryListBeans.get(i);
                if (bean == null) {
                    continue;
                }
                if (deleteSet.contains(bean.getId())) {
                    chatHistoryListBeans.remove(i);
                }
            }
        }
        if (homeAiChatRecordsList != null && !homeAiChatRecordsList.isEmpty()) {
            for (int i = homeAiChatRecordsList.size() - 1; i >= 0; i--) {
                ChatHistoryListBean bean = homeAiChatRecordsList.get(i);
                if (bean == null) {
                    continue;
                }
                if (deleteSet.contains(bean.getId())) {
                    homeAiChatRecordsList.remove(i);
                }
            }
        }
        if (chatHistoryListBeans == null) {
            chatHistoryListBeans = new ArrayList<>();
        }
        saveSessionListToCache(chatHistoryListBeans);
        if (chatListAdapter != null) {
            chatListAdapter.notifyDataSetChanged();
        }
        DataUtils.isShowEmpty(homeAiChatRecordsList, mViewBinding.llEmpty);
        if (deletedCurrentSession) {
            enterNewConversationState(true);
        }
    }

    /**
     * Shrinks an image for upload: GIFs pass through untouched. The bounds pass reads the size
     * without decoding pixels, the decode uses a sample size toward 1600 px and RGB_565 to halve
     * memory (JPEG has no alpha anyway), and JPEG quality starts at 85 and drops by 5 while the
     * output is over 900 KB, ending at 45 at the lowest. Any failure returns the original path.
     */
    private String compressImageForUpload(String originPath) {
        if (TextUtils.isEmpty(originPath) || originPath.toLowerCase().endsWith(".gif")) {
            return originPath;
        }
        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originPath, boundsOptions);
            int maxWidth = 1600;
            int maxHeight = 1600;
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = calculateInSampleSize(boundsOptions, maxWidth, maxHeight);
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(originPath, decodeOptions);
            if (bitmap == null) {
                return originPath;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int quality = 85;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            while (outputStream.size() > 900 * 1024 && quality > 45) {
                outputStream.reset();
                quality -= 5;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            }
            // The timestamped name keeps files from one batch apart; cleanupPendingCompressedFiles
            // deletes them later.
            File cacheFile = new File(getCacheDir(), "chat_upload_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fileOutputStream = new FileOutputStream(cacheFile)) {
                fileOutputStream.write(outputStream.toByteArray());
                fileOutputStream.flush();
            }
            bitmap.recycle();
            outputStream.close();
            return cacheFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("TAG", "compress image failed: " + originPath, e);
            return originPath;
        }
    }

    /**
     * Deletes this batch's temporary compressed files, ignoring any that are missing or fail, and
     * forgets their paths.
     */
    private void cleanupPendingCompressedFiles() {
        if (pendingUploadTempPaths.isEmpty()) {
            return;
        }
        for (String path : pendingUploadTempPaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            try {
                File file = new File(path);
                if (file.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            } catch (Exception ignored) {
            }
        }
        pendingUploadTempPaths.clear();
    }

    /**
     * Finds the largest power-of-two sample size that keeps both halved dimensions at or above the
     * target. A 6000×4000 image has halves 3000×2000: 2000/1 ≥ 1600 gives 2, and 2000/2 = 1000
     * stops the loop, so it decodes at 3000×2000. A 4000×3000 image stays at 1 because its half
     * height 1500 is below 1600.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return Math.max(inSampleSize, 1);
    }

    /**
     * Chooses the type by file extension only; anything unknown or empty counts as image/jpeg.
     */
    private String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "image/jpeg";
        }
        String lowerCase = path.toLowerCase();
        if (lowerCase.endsWith(".png")) {
            return "image/png";
        }
        if (lowerCase.endsWith(".webp")) {
            return "image/webp";
        }
        if (lowerCase.endsWith(".gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    /**
     * Size in megabytes, with a missing or empty path giving 0: a file of 15,728,640 bytes is 15.0
     * and so fails the under-15 MB check.
     */
    private double calculateImageSize(String bitmapPath) {
        if (TextUtils.isEmpty(bitmapPath)) {
            return 0;
        }
        File file = new File(bitmapPath);
        if (!file.exists()) {
            return 0;
        }
        return file.length() / 1024.0 / 1024.0;
    }

    /**
     * One uploaded image as sent with a message: display name, MIME type and the URL returned by
     * the upload.
     */
    private static class ChatImageAttachment {
        String name;
        String mimeType;
        String url;
    }
}
