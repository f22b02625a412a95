/*
 * Renders a chat transcript in a RecyclerView. Each message's type string picks one of three
 * bubble layouts: user, assistant, or a catch-all system bubble. Every holder renders its text as
 * markdown through the shared Markwon instance with link clicks turned off. User bubbles also show
 * image attachments, which are dug out of loosely shaped metadata and loaded with Glide, from URLs
 * or base64 data URIs, into a nested horizontal list; tapping one opens a full-screen preview.
 * System bubbles that carry tool calls become a bold tool name followed by its most telling input,
 * and every text view copies its selection or its whole text to the clipboard on long press.
 */
package com.solvorix.claw.chat.adapter;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.solvorix.claw.R;
import com.solvorix.claw.base.utils.ScreenUtils;
import com.solvorix.claw.chat.bean.ChatHistoryListBean;

import io.noties.markwon.Markwon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any type
     * string other than "user" or "assistant" maps to VIEW_TYPE_SYSTEM.
     */
    private static final int VIEW_TYPE_USER = 1;
    private static final int VIEW_TYPE_ASSISTANT = 2;
    private static final int VIEW_TYPE_SYSTEM = 4;
    /**
     * Menu item id for the extra copy entry that the text-selection action mode adds; it is
     * checked in onActionItemClicked.
     */
    private static final int MENU_COPY_ALL = 4097;

    /**
     * Compared against the trimmed content of "system" messages; only an exact match counts as the
     * quota error, so any change in wording or case disables both the text swap and the special
     * background.
     */
    private static final String QUOTA_ERROR_EN = "402 Your account has insufficient quota to complete the request. Please check your plan and billing details.";
    private static final String QUOTA_ERROR_ZH = "积分不足，请通过示例AI助手官网或PC客户端购买特权";
    private static final String QUOTA_ERROR_BG_NAME = "item_message_system";

    /**
     * The adapter holds the caller's list itself, since the constructor keeps the reference and
     * makes no copy, so any change to it must be followed by the matching RecyclerView notify
     * call.
     */
    public List<ChatHistoryListBean.MessagesBean> messages;
    public Markwon markwon;

    private Context context;
    private Button sendButton;
    private Button stopButton;
    private Button sendRecordButton;
    private EditText inputText;
    /**
     * Main-looper handlers whose pending callbacks are all cleared in onDetachedFromRecyclerView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Size cap passed to Glide's override for attachment thumbnails, computed once in the
     * constructor.
     */
    private final int maxUserImageWidthPx;
    private final int maxUserImageHeightPx;
    private final int userImageCornerRadiusPx;

    private final Handler handlerThinking = new Handler(Looper.getMainLooper());

    public ChatAdapter(Context context,
                       List<ChatHistoryListBean.MessagesBean> messages,
                       Markwon markwon,
                       Button sendRecordButton,
                       EditText inputText) {
        this.messages = messages;
        this.markwon = markwon;
        this.context = context;
        this.sendRecordButton = sendRecordButton;
        this.inputText = inputText;
        // The width cap is the screen width minus 120dp, but never less than 120dp. At a density
        // of 3 on a 1080px-wide screen that is max(360, 1080 - 360) = 720px.
        this.maxUserImageWidthPx = Math.max(ConvertUtils.dp2px(120), ScreenUtils.getScreenWidth(context) - ConvertUtils.dp2px(120));
        // The height cap is two thirds of the screen height, but at least 180dp. On a 2400px-tall
        // screen at density 3 that is max(540, 1600) = 1600px.
        this.maxUserImageHeightPx = Math.max(ConvertUtils.dp2px(180), ScreenUtils.getScreenHeight(context) * 2 / 3);
        this.userImageCornerRadiusPx = ConvertUtils.dp2px(16);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates the layout for the code from getItemViewType; a code outside the three known
        // ones throws.
        if (viewType == VIEW_TYPE_USER) {
            View view = inflater.inflate(R.layout.item_message_right, parent, false);
            return new UserViewHolder(view);
        } else if (viewType == VIEW_TYPE_SYSTEM) {
            View view = inflater.inflate(R.layout.item_message_system, parent, false);
            return new SystemViewHolder(view);
        } else if (viewType == VIEW_TYPE_ASSISTANT) {
            View view = inflater.inflate(R.layout.item_message_left, parent, false);
            return new AIResponseViewHolder(view);
        }
        throw new IllegalArgumentException("Unsupported viewType: " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type; the system holder receives
        // every message whose type is not user or assistant, including tool_use.
        ChatHistoryListBean.MessagesBean message = messages.get(position);

        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).bind(message, position);
        } else if (holder instanceof AIResponseViewHolder) {
            ((AIResponseViewHolder) holder).bind(message, position);
        } else if (holder instanceof AIResponseErrorViewHolder) {
            ((AIResponseErrorViewHolder) holder).bind((String) message.getMetadata());
        } else if (holder instanceof SystemViewHolder) {
            ((SystemViewHolder) holder).bind(message);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or unrecognised type falls through to VIEW_TYPE_SYSTEM, so every message gets
        // some bubble.
        String type = messages.get(position).getType();
        if ("user".equals(type)) {
            return VIEW_TYPE_USER;
        }
        if ("assistant".equals(type)) {
            return VIEW_TYPE_ASSISTANT;
        }
        return VIEW_TYPE_SYSTEM;
    }

    /**
     * Holder for a loading indicator whose ImageView is expected to carry an AnimationDrawable.
     */
    class AIViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLoading;

        public AIViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLoading = itemView.findViewById(R.id.iv_ai_loading);
        }

        void bindLoadingAnimation() {
            // Runs on the view's message queue instead of immediately, and starts the frame
            // animation only if a drawable is present and not already running, so repeated binds
            // do not restart it.
            ivLoading.post(() -> {
                AnimationDrawable drawable = (AnimationDrawable) ivLoading.getDrawable();
                if (drawable != null && !drawable.isRunning()) {
                    drawable.start();
                }
            });
        }
    }

    /**
     * Shows an error string taken from the message metadata, converting each newline to a <br> tag
     * before markdown rendering.
     */
    class AIResponseErrorViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        public AIResponseErrorViewHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.message_text);
        }

        void bind(String errorContent) {
            setMarkdownNoLinkClick(tvContent, errorContent.replace("\n", "<br>"));
        }
    }

    class AIResponseViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        public AIResponseViewHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.message_text);
            enableSystemTextSelection(tvContent);
        }

        /**
         * Assistant text goes to markdown unchanged; unlike user text, its newlines are not
         * converted to <br>.
         */
        void bind(ChatHistoryListBean.MessagesBean message, int position) {
            tvContent.setVisibility(View.VISIBLE);
            setMarkdownNoLinkClick(tvContent, message.getContent());
        }
    }

    /**
     * User bubble: optional markdown text above a horizontal strip of image attachments, with its
     * own UserImageAdapter per holder.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        RecyclerView rvImages;
        UserImageAdapter userImageAdapter;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.message_text);
            rvImages = itemView.findViewById(R.id.message_images);
            enableSystemTextSelection(tvContent);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rvImages.setLayoutManager(layoutManager);
            userImageAdapter = new UserImageAdapter();
            rvImages.setAdapter(userImageAdapter);
        }

        void bind(ChatHistoryListBean.MessagesBean message, int position) {
            String messageText = message.getContent();
            // Empty or null content hides the text view entirely and clears it, so a recycled
            // holder does not show a previous message's text.
            boolean hasText = !TextUtils.isEmpty(messageText);
            if (hasText) {
                tvContent.setVisibility(View.VISIBLE);
                // Each newline becomes a <br> tag before markdown rendering, so the typed line
                // breaks are not left to markdown's own handling of single newlines.
                setMarkdownNoLinkClick(tvContent, messageText.replace("\n", "<br>"));
            } else {
                tvContent.setText("");
                tvContent.setVisibility(View.GONE);
            }

            List<String> imageSources = extractUserImageSources(message.getMetadata());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rvImages.getLayoutParams();
            // With no attachments the strip is hidden and its adapter is left as it is.
            if (imageSources.isEmpty()) {
                rvImages.setVisibility(View.GONE);
            } else {
                rvImages.setVisibility(View.VISIBLE);
                // The 6dp gap separates the images from the text above them; with no text shown
                // the images sit flush at the top.
                layoutParams.topMargin = hasText ? ConvertUtils.dp2px(6) : 0;
                rvImages.setLayoutParams(layoutParams);
                userImageAdapter.setData(imageSources);
            }

        }
    }

    /**
     * Catch-all bubble for every non-user, non-assistant message, including tool calls and system
     * notices.
     */
    class SystemViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;

        public SystemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.message_text);
            enableSystemTextSelection(tvContent);
        }

        void bind(ChatHistoryListBean.MessagesBean message) {
            String type = message.getType();
            // A null or empty type is replaced by "unknown", which matches neither "system" nor
            // "tool_use" and so takes the plain content path.
            if (TextUtils.isEmpty(type)) {
                type = "unknown";
            }

            boolean isQuotaErrorSystemMessage = isQuotaErrorSystemMessage(type, message.getContent());
            // The background is set on every bind, so a recycled holder drops the quota-error
            // background when the next message is an ordinary one.
            tvContent.setBackgroundResource(resolveSystemBubbleBackground(isQuotaErrorSystemMessage));

            if ("tool_use".equals(type)) {
                // Tool calls are rendered from their metadata, not from the content string; see
                // buildToolUseDisplay.
                setMarkdownNoLinkClick(tvContent, buildToolUseDisplay(message));
            } else {
                String normalizedContent = normalizeSystemContent(type, message.getContent());
                setMarkdownNoLinkClick(tvContent, normalizedContent);
            }

        }
    }

    /**
     * Renders markdown into the view, with null treated as the empty string, and then turns off
     * link handling so taps on links do nothing.
     */
    private void setMarkdownNoLinkClick(TextView textView, String markdown) {
        if (textView == null) return;
        String safe = markdown == null ? "" : markdown;
        markwon.setMarkdown(textView, safe);
        textView.setLinksClickable(false);
        textView.setMovementMethod(null);
        // setMovementMethod(null) resets the view's focusable, clickable and long-clickable flags,
        // so the copy setup is applied again after every render.
        enableSystemTextSelection(textView);
    }

    /**
     * Replaces the platform's selectable-text mode with a long-press copy. The listener returns
     * true, consuming the long press, and copies either the current selection or the whole text.
     */
    private void enableSystemTextSelection(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextIsSelectable(false);
        textView.setLongClickable(true);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.setOnLongClickListener(v -> {
            copySelectedOrAllText(textView);
            return true;
        });
        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Adds the copy item only once, even if the action mode is created again with the
                // same menu.
                if (menu.findItem(MENU_COPY_ALL) == null) {
                    menu.add(Menu.NONE, MENU_COPY_ALL, 99, "复制全文");
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == MENU_COPY_ALL) {
                    // The copy item copies and then closes the action mode; any other item is left
                    // to default handling by returning false.
                    copySelectedOrAllText(textView);
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }


    /**
     * Copies the selected range if one exists, otherwise the full text. Nothing is copied and no
     * toast appears when the result is empty.
     */
    private void copySelectedOrAllText(TextView textView) {
        if (textView == null) {
            return;
        }
        CharSequence source = textView.getText();
        CharSequence textToCopy = source;
        if (source != null) {
            // Selection offsets are -1 when the text has no selection; the anchor may sit after
            // the cursor. For example, start 10 and end 4 copy subSequence(4, 10).
            int selectionStart = Selection.getSelectionStart(source);
            int selectionEnd = Selection.getSelectionEnd(source);
            if (selectionStart >= 0 && selectionEnd >= 0 && selectionStart != selectionEnd) {
                textToCopy = source.subSequence(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
            }
        }
        if (TextUtils.isEmpty(textToCopy)) {
            return;
        }

        // A null clipboard service skips both the copy and the confirmation toast.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("chat_text", textToCopy));
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only "system" messages whose trimmed content exactly equals the English quota error are
     * replaced with the localized text; every other content is returned as is, including null.
     */
    private String normalizeSystemContent(String type, String content) {
        if (!"system".equals(type) || TextUtils.isEmpty(content)) {
            return content;
        }
        if (QUOTA_ERROR_EN.equals(content.trim())) {
            return QUOTA_ERROR_ZH;
        }
        return content;
    }

    /**
     * Applies the same exact-match test as normalizeSystemContent, so the background and the
     * replaced text always agree.
     */
    private boolean isQuotaErrorSystemMessage(String type, String content) {
        if (!"system".equals(type) || TextUtils.isEmpty(content)) {
            return false;
        }
        return QUOTA_ERROR_EN.equals(content.trim());
    }

    private int resolveSystemBubbleBackground(boolean isQuotaErrorSystemMessage) {
        if (!isQuotaErrorSystemMessage) {
            return R.drawable.bg_ai_message;
        }
        return R.drawable.shape_r8_c4dbff;
    }

    /**
     * Turns tool-call metadata into a bold name line plus one detail line. Metadata that cannot be
     * read as a JSON object falls back to the name "tool_use" with the message content as detail.
     * For example, {"toolName":"exec","toolInput":{"command":"ls -la"}} yields the name Bash and
     * the detail ls -la.
     */
    private String buildToolUseDisplay(ChatHistoryListBean.MessagesBean message) {
        JSONObject metadataObject = normalizeMetadata(message != null ? message.getMetadata() : null);
        if (metadataObject == null) {
            return formatToolUseDisplay("tool_use", message != null && message.getContent() != null ? message.getContent() : "");
        }

        String toolName = metadataObject.optString("toolName");
        // The name "exec", in any letter case, is shown as "Bash"; an empty or missing name
        // becomes "tool_use".
        if ("exec".equalsIgnoreCase(toolName)) {
            toolName = "Bash";
        }
        if (TextUtils.isEmpty(toolName)) {
            toolName = "tool_use";
        }

        // toolInput may be a nested object or a JSON string. The raw value is kept for the
        // formatters, and a string that starts with "{" is parsed, with any parse failure leaving
        // the object null.
        Object toolInputValue = metadataObject.opt("toolInput");
        JSONObject toolInputObject = metadataObject.optJSONObject("toolInput");
        if (toolInputObject == null) {
            String rawToolInput = metadataObject.optString("toolInput");
            if (!TextUtils.isEmpty(rawToolInput) && rawToolInput.trim().startsWith("{")) {
                try {
                    toolInputObject = new JSONObject(rawToolInput);
                } catch (Exception ignored) {
                }
            }
        }

        String displayInput;
        // memory_search shows its whole input pretty-printed; every other tool shows only its
        // first non-empty preferred parameter.
        if ("memory_search".equalsIgnoreCase(toolName)) {
            displayInput = formatToolInput(toolInputObject, toolInputValue);
        } else {
            displayInput = extractSingleParameterValue(toolInputObject, toolInputValue);
        }

        if (TextUtils.isEmpty(displayInput)) {
            return formatToolUseDisplay(toolName, "");
        }
        return formatToolUseDisplay(toolName, displayInput);
    }

    /**
     * Puts the tool name in markdown bold after a bullet, and adds the detail on a second line
     * only when there is one.
     */
    private String formatToolUseDisplay(String toolName, String displayInput) {
        String safeToolName = TextUtils.isEmpty(toolName) ? "tool_use" : toolName;
        String firstLine = "• **" + safeToolName + "**";
        if (TextUtils.isEmpty(displayInput)) {
            return firstLine;
        }
        return firstLine + "\n" + displayInput;
    }

    /**
     * Greys everything after the first newline, which is the detail line of a tool-call display.
     * It returns early when there is no newline or when the newline is the last character. For
     * "Bash\nls" the newline is at index 4, so the span covers 5 to 7.
     */
    private void applyToolUseDetailColor(TextView textView) {
        if (textView == null) {
            return;
        }
        CharSequence charSequence = textView.getText();
        if (TextUtils.isEmpty(charSequence)) {
            return;
        }

        String text = charSequence.toString();
        int detailStart = text.indexOf('\n');
        if (detailStart < 0 || detailStart >= text.length() - 1) {
            return;
        }

        Spannable spannable;
        // Reuses the view's own Spannable when it has one; otherwise wraps the text so a span can
        // be attached, then sets it back on the view.
        if (charSequence instanceof Spannable) {
            spannable = (Spannable) charSequence;
        } else {
            spannable = new SpannableString(charSequence);
        }
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#908E92")), detailStart + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Prefers the parsed object, pretty-printed with an indent of 2. A JSON-null or missing value
     * gives "". A string that parses as an object or array is pretty-printed, and anything else is
     * returned verbatim.
     */
    private String formatToolInput(JSONObject toolInputObject, Object toolInputValue) {
        if (toolInputObject != null) {
            try {
                return toolInputObject.toString(2);
            } catch (Exception ignored) {
                return toolInputObject.toString();
            }
        }

        if (toolInputValue == null || toolInputValue == JSONObject.NULL) {
            return "";
        }

        String rawToolInput = String.valueOf(toolInputValue);
        if (TextUtils.isEmpty(rawToolInput)) {
            return "";
        }

        String trimmed = rawToolInput.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                if (trimmed.startsWith("{")) {
                    return new JSONObject(trimmed).toString(2);
                }
                return new JSONArray(trimmed).toString(2);
            } catch (Exception ignored) {
            }
        }

        return rawToolInput;
    }

    /**
     * Returns the first non-empty value among the preferred keys, tried in array order, so
     * {"path":"/a","query":"x"} yields "x" because query comes before path. If none of these keys
     * has a value, the whole object is pretty-printed instead.
     */
    private String extractSingleParameterValue(JSONObject toolInputObject, Object toolInputValue) {
        if (toolInputObject != null) {
            String[] preferredKeys = new String[]{"command", "query", "path", "sql", "input", "code", "script", "shell", "bash"};
            for (String key : preferredKeys) {
                String value = toolInputObject.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
            return formatToolInput(toolInputObject, toolInputValue);
        }

        // Without a parsed object, the raw value is handled the same way. A JSON-null gives "", a
        // string starting with "{" is parsed and searched with the same keys, and anything
        // unparsable is returned verbatim.
        if (toolInputValue == null || toolInputValue == JSONObject.NULL) {
            return "";
        }

        String rawToolInput = String.valueOf(toolInputValue);
        if (TextUtils.isEmpty(rawToolInput)) {
            return "";
        }
        String trimmed = rawToolInput.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject parsed = new JSONObject(trimmed);
                String[] preferredKeys = new String[]{"command", "query", "path", "sql", "input", "code", "script", "shell", "bash"};
                for (String key : preferredKeys) {
                    String value = parsed.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        return value;
                    }
                }
                return parsed.toString(2);
            } catch (Exception ignored) {
            }
        }
        return rawToolInput;
    }

    /**
     * Collects one displayable source per attachment, preferring url over base64Data; entries with
     * neither, or that are not objects, are skipped.
     */
    private List<String> extractUserImageSources(Object metadata) {
        List<String> sources = new ArrayList<>();
        JSONArray imageAttachments = getImageAttachmentArray(metadata);
        if (imageAttachments == null) {
            return sources;
        }

        for (int i = 0; i < imageAttachments.length(); i++) {
            JSONObject item = normalizeMetadata(imageAttachments.opt(i));
            if (item == null) {
                continue;
            }
            // An attachment wrapped in a nameValuePairs object is unwrapped, so its url and
            // base64Data fields are read from inside the wrapper.
            JSONObject valueObject = item.optJSONObject("nameValuePairs");
            if (valueObject != null) {
                item = valueObject;
            }
            String url = item.optString("url");
            if (!TextUtils.isEmpty(url)) {
                sources.add(url);
                continue;
            }
            String base64Data = item.optString("base64Data");
            if (!TextUtils.isEmpty(base64Data)) {
                if (base64Data.startsWith("data:image")) {
                    sources.add(base64Data);
                } else {
                    // Bare base64 payloads get a JPEG data-URI prefix, because the image loaders
                    // detect inline data only by the "data:image" prefix.
                    sources.add("data:image/jpeg;base64," + base64Data);
                }
            }
        }
        return sources;
    }

    /**
     * Searches for the attachment array in a fixed order: top level, then inside nameValuePairs,
     * then inside metadata, then as a JSON-array string. It returns null when none of them
     * matches.
     */
    private JSONArray getImageAttachmentArray(Object metadata) {
        JSONObject metadataObject = normalizeMetadata(metadata);
        if (metadataObject == null) {
            return null;
        }
        JSONArray direct = metadataObject.optJSONArray("imageAttachments");
        if (direct != null) {
            return direct;
        }

        JSONObject nested = metadataObject.optJSONObject("nameValuePairs");
        if (nested != null) {
            JSONArray nestedAttachments = nested.optJSONArray("imageAttachments");
            if (nestedAttachments != null) {
                return nestedAttachments;
            }
        }

        JSONObject deepMetadata = metadataObject.optJSONObject("metadata");
        if (deepMetadata != null) {
            JSONArray deepAttachments = deepMetadata.optJSONArray("imageAttachments");
            if (deepAttachments != null) {
                return deepAttachments;
            }
        }

        String rawValue = metadataObject.optString("imageAttachments");
        if (!TextUtils.isEmpty(rawValue) && rawValue.trim().startsWith("[")) {
            try {
                return new JSONArray(rawValue);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Coerces metadata to a JSONObject. JSONObject is returned as is, Map is converted, and a
     * string starting with "{" is parsed. Anything else goes through Gson and back, so a plain
     * string, serialized as a quoted JSON string, fails to parse and yields null, as does any
     * other exception.
     */
    private JSONObject normalizeMetadata(Object metadata) {
        if (metadata == null) {
            return null;
        }
        try {
            if (metadata instanceof JSONObject) {
                return (JSONObject) metadata;
            }
            if (metadata instanceof Map) {
                return new JSONObject((Map<?, ?>) metadata);
            }
            if (metadata instanceof String) {
                String rawMetadata = (String) metadata;
                if (!TextUtils.isEmpty(rawMetadata) && rawMetadata.trim().startsWith("{")) {
                    return new JSONObject(rawMetadata);
                }
            }
            return new JSONObject(new Gson().toJson(metadata));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Nested adapter for the attachment strip of one user bubble; it keeps its own copy of the
     * source list.
     */
    class UserImageAdapter extends RecyclerView.Adapter<UserImageAdapter.ImageHolder> {
        private final List<String> imageSources = new ArrayList<>();

        /**
         * Replaces the whole list and refreshes every row, since the list is swapped wholesale on
         * each bind of the parent bubble.
         */
        void setData(List<String> sources) {
            imageSources.clear();
            if (sources != null) {
                imageSources.addAll(sources);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_image_attachment, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            String source = imageSources.get(position);
            holder.imageView.setAdjustViewBounds(true);
            // The click listener captures this row's source, so a preview opens the image bound to
            // this row at bind time.
            holder.imageView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(source)) {
                    showImagePreview(source);
                }
            });
            // An empty source clears the image so a recycled row does not keep showing an earlier
            // picture.
            if (TextUtils.isEmpty(source)) {
                holder.imageView.setImageDrawable(null);
                return;
            }

            if (source.startsWith("data:image")) {
                int commaIndex = source.indexOf(',');
                // Decodes only the part after the first comma of a data URI. Glide receives the
                // raw bytes, scaled to fit and capped at the precomputed maximum size with rounded
                // corners.
                String base64Part = commaIndex >= 0 ? source.substring(commaIndex + 1) : source;
                try {
                    byte[] imageBytes = Base64.decode(base64Part, Base64.DEFAULT);
                    Glide.with(context)
                            .load(imageBytes)
                            .fitCenter()
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(userImageCornerRadiusPx)))
                            .override(maxUserImageWidthPx, maxUserImageHeightPx)
                            .into(holder.imageView);
                } catch (Exception e) {
                    // Undecodable base64 is logged and leaves the row blank instead of throwing
                    // out of the bind.
                    Log.e("TAG", "decode base64 image failed", e);
                    holder.imageView.setImageDrawable(null);
                }
            } else {
                // Any other source string is handed to Glide as is, for example a URL, with the
                // same fit, corner radius and size cap.
                Glide.with(context)
                        .load(source)
                        .fitCenter()
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(userImageCornerRadiusPx)))
                        .override(maxUserImageWidthPx, maxUserImageHeightPx)
                        .into(holder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            return imageSources.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ImageHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_attachment);
            }
        }
    }

    /**
     * Opens a full-screen dialog that loads the same source without the thumbnail's size cap or
     * corner rounding; a tap on the background or on the image dismisses it.
     */
    private void showImagePreview(String source) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_image_preview, null, false);
        ImageView imageView = dialogView.findViewById(R.id.iv_preview);
        dialogView.findViewById(R.id.preview_root).setOnClickListener(v -> dialog.dismiss());
        imageView.setOnClickListener(v -> dialog.dismiss());

        if (source.startsWith("data:image")) {
            int commaIndex = source.indexOf(',');
            // Uses the same data-URI split and base64 decode as the thumbnail, clearing the
            // preview image if decoding fails.
            String base64Part = commaIndex >= 0 ? source.substring(commaIndex + 1) : source;
            try {
                byte[] imageBytes = Base64.decode(base64Part, Base64.DEFAULT);
                Glide.with(context)
                        .load(imageBytes)
                        .fitCenter()
                        .into(imageView);
            } catch (Exception e) {
                Log.e("TAG", "preview base64 image failed", e);
                imageView.setImageDrawable(null);
            }
        } else {
            Glide.with(context)
                    .load(source)
                    .fitCenter()
                    .into(imageView);
        }

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Optional callback set by the owner through setOnActionListener; it stays null until then.
     */
    private OnActionListener listener;

    public OnActionListener getListener() {
        return listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void scrollSelect();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops every callback still queued on either main-thread handler, so none of them runs
        // after the adapter leaves its RecyclerView.
        handler.removeCallbacksAndMessages(null);
        handlerThinking.removeCallbacksAndMessages(null);
    }

}
