/*
 * Hosts a web page in an AgentWeb-managed WebView. It loads the "url" extra, injecting "token" and
 * "aff" cookies from MMKV when the URL is http or https, and sends back presses through web
 * history before closing. Custom settings intercept downloads: each file is stored as an .apk
 * under the app's external files directory while a progress dialog shows, and the install screen
 * opens when it finishes. If that fails, DownLoadService tries again, and then the browser gets
 * the URL. Pages reach saveImg and goToMain through the "android" JavaScript object. webView is
 * assigned only in initWebView, so every back handler relies on initView having run.
 */
package com.solvorix.claw.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.download.library.DownloadException;
import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.download.library.ResourceRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.solvorix.claw.R;
import com.solvorix.claw.base.BaseActivity;
import com.solvorix.claw.base.utils.FileUtils;
import com.solvorix.claw.base.utils.LogUtils;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.databinding.ActivityCommonWebBinding;
import com.solvorix.claw.dialog.DialogWrapper;
import com.solvorix.claw.dialog.UpgradeProgressDialog;
import com.solvorix.claw.function.apkupdate.DownLoadService;
import com.solvorix.claw.net.INormalView;
import com.solvorix.claw.net.NormalPresenter;
import com.solvorix.claw.utils.APKVersionCodeUtils;
import com.solvorix.claw.utils.PermissionWrapper;
import com.solvorix.claw.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Web加载Activity
 */
@Route(path = "/web/LoanWebActivity")
public class CommonWebActivity extends BaseActivity<ActivityCommonWebBinding, NormalPresenter> implements INormalView {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Taken from the AgentWeb creator at the end of initWebView; the system back press, the
     * toolbar back button and the back key all read it.
     */
    WebView webView;

    /**
     * Title from the intent; when it is non-empty, titles reported by the page never replace it.
     */
    private String title;

    private String pageUrl;
    private int mType;

    private AgentWeb mAgentWeb;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_web;
    }

    @Override
    public void onBackPressed() {
        // History comes first, so a back press returns to the previous page and only closes the
        // activity when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void initView() {
        ARouter.getInstance().inject(this);     //初始化要先注入后使用

        initImmersionBar(R.color.white, true);
        pageUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // The title extra may be null, in which case MyWebChromeClient later shows the page's own
        // title.
        mViewBinding.titleBar.txt_title.setText(title);

        mViewBinding.titleBar.bar_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        initWebView();
    }

    private void initWebView() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (!TextUtils.isEmpty(pageUrl) && (pageUrl.startsWith("http://") || pageUrl.startsWith("https://"))) {
            Uri uri = Uri.parse(pageUrl);
            AgentWebConfig.syncCookie(uri.getHost(), "token=" + MMKVUtils.getString("token", false)); //注入cookie
            AgentWebConfig.syncCookie(uri.getHost(), "aff=" + MMKVUtils.getString("user_request_id", false)); //注入cookie
        }
        // getSettings supplies the WebSettings and downloader overrides used by this instance, and
        // MyWebChromeClient handles page titles.
        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(mViewBinding.frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件 ，第一个参数和第二个参数应该对应。
                .useDefaultIndicator(-1, 4)    // 使用默认进度条
                .setAgentWebWebSettings(getSettings())//设置 AbsAgentWebSettings
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .setWebChromeClient(new MyWebChromeClient())
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go(pageUrl);
        // 添加自定义的javascript 接口
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new WebInterface());
        mAgentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(true);  //是否可以执行js
        mAgentWeb.getAgentWebSettings().getWebSettings().setDomStorageEnabled(true);  //开启 DOM Storage
        mAgentWeb.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //优先使用缓存

        // The same mixed-content policy is also set in toSetting; here it is applied again to the
        // live settings after creation.
        mAgentWeb.getAgentWebSettings().getWebSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The assignment inside the call captures the WebView that AgentWeb created, and
        // third-party cookies are enabled on that same instance.
        cookieManager.setAcceptThirdPartyCookies(webView = mAgentWeb.getWebCreator().getWebView(), true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void initTitleBar(ImageView ivBack, TextView tvBack, TextView tvTitle, TextView tvRightTitle, ImageView ivRight, Toolbar toolbar) {
        boolean isHideRight = getIntent().getBooleanExtra("isRightHide", true);
    }

    @Override
    protected NormalPresenter createPresenter() {
        return new NormalPresenter();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onLoadError(String errorMsg) {

    }

    @Override
    public void onLoadData(Object o) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // mAgentWeb is set only in initWebView and cleared in onDestroy, so lifecycle forwarding
        // is skipped when it is null.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
    }


    @Override
    protected void onDestroy() {
        // The cache is cleared and the web lifecycle destroyed first; then all cookies, the
        // injected token included, are removed globally and the disk cache is cleared. Nulling the
        // field makes any later resume or pause skip AgentWeb.
        if (mAgentWeb != null) {
            mAgentWeb.clearWebCache();
            mAgentWeb.getWebLifeCycle().onDestroy();
            AgentWebConfig.removeAllCookies();
            AgentWebConfig.clearDiskCache(this);
            AgentWebConfig.removeExpiredCookies();
            mAgentWeb = null;
        }
        super.onDestroy();
    }

    /**
     * Returns an anonymous settings object. Its own mAgentWeb shadows the activity's field and is
     * filled by bindAgentWebSupport; setDownloader reads that instance's permission interceptor,
     * so it depends on the binding having been done.
     */
    public IAgentWebSettings getSettings() {
        return new AbsAgentWebSettings() {
            private AgentWeb mAgentWeb;
            //是否已经清除缓存
            private boolean hasClearDir = false;

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                mAgentWeb = agentWeb;
            }

            /**
             * 自定义下载：下载 APK 并显示进度，完成后打开安装页面
             */
            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                // Replaces the passed downloadListener with a DefaultDownloadImpl subclass that
                // builds the request itself and handles the result.
                return super.setDownloader(webView, new DefaultDownloadImpl(CommonWebActivity.this, webView, mAgentWeb.getPermissionInterceptor()) {

                    @Override
                    protected ResourceRequest createResourceRequest(final String url) {

                        mNoticeDialog = null;
                        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.READ_EXTERNAL_STORAGE};
                        if (mNoticeDialog != null && PermissionWrapper.checkPermanentDenied(CommonWebActivity.this, permissions)) {
                            ToastUtils.showToast("没有授予存储权限，请在设置中开启");
                        } else {
                            mNoticeDialog = DialogWrapper.showPermissionTopNoticeDialog("读写外部存储权限", "用于保存视频或文件或图片（包括您拍摄的身份证图片、人脸图片）", CommonWebActivity.this);
                        }
                        // The download request below is built whatever the permission outcome; a
                        // denial only shows a toast and dismisses the progress dialog, and the
                        // notice dialog is closed either way.
                        PermissionWrapper.request(CommonWebActivity.this, permissions, (granted, anyDenied) -> {
                            if (!granted) {
                                ToastUtils.showToast("没有授予存储权限，请在设置中开启");
                                if (mDialogProgress != null) {
                                    mDialogProgress.dismiss();
                                }
                            }
                            if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                                mNoticeDialog.dismiss();
                            }
                        });

                        // A newly created directory needs no clearing; an existing one is emptied
                        // only while hasClearDir is false.
                        File storagePath = getExternalFilesDir("/updateVersion/");
                        if (!storagePath.exists()) {
                            storagePath.mkdirs();
                        } else if (!hasClearDir) {
                            FileUtils.deleteFilesInDir(storagePath);
                            hasClearDir = true;
                        }
                        String fileName = decodeFileNameByUrl(url);
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = "productApp.apk";
                        } else {
                            if (!fileName.endsWith(".apk")) {
                                fileName = fileName + ".apk";
                            }
                        }

                        File apkFile = new File(storagePath.getAbsolutePath(), fileName);
                        LogUtils.d("下载apkFile:" + apkFile.getPath());
                        // The dialog is created once and reused for later downloads;
                        // setProgressVisible is given View.GONE.
                        if (mDialogProgress == null) {
                            mDialogProgress = new UpgradeProgressDialog(CommonWebActivity.this);
                            mDialogProgress.setProgressVisible(View.GONE);
                            mDialogProgress.setTips("APP下载中，请勿退出");
                        }
                        // The dialog is not shown while the activity is finishing, since its
                        // window is going away; the progress starts at 0 otherwise.
                        if (!isFinishing()) {
                            mDialogProgress.setProgress(0);
                            mDialogProgress.show();
                        }

                        // Request setup: up to 5 retries, resumable download, a 60,000 ms connect
                        // timeout, a 600,000 ms block limit, an overall timeout of Long.MAX_VALUE,
                        // and forced download into apkFile.
                        return DownloadImpl.getInstance(getApplicationContext())
                                .url(url)
                                .target(apkFile)
                                .setUniquePath(false)
                                .setRetry(5)
                                .addHeader("", "")
                                .quickProgress()
                                .setOpenBreakPointDownload(true)
                                .setConnectTimeOut(60 * 1000L)
                                .setBlockMaxTime(10 * 60 * 1000L)
                                .setDownloadTimeOut(Long.MAX_VALUE)
                                .setParallelDownload(true)
                                .setEnableIndicator(false)
                                .setForceDownload(true);
                    }

                    @Override
                    protected void taskEnqueue(ResourceRequest request) {
                        request.enqueue(new DownloadListenerAdapter() {


                            /**
                             * @return true 表示你已处理下载完成后续的事件 ， false 表示默认交给 AgentWeb 处理
                             */
                            @Override
                            public boolean onResult(final Throwable throwable, final Uri path, final String url, Extra extra) {

                                LogUtils.i("下载地址=" + url);
                                LogUtils.i("path=" + path.getPath());
                                LogUtils.i("Uri=" + path.toString());
                                // Reset here so the next createResourceRequest empties the
                                // directory again.
                                hasClearDir = false;

                                if (throwable == null) {
                                    File file = new File(path.getPath());
                                    LogUtils.d("file = " + (file == null ? "" : file.getName()));
                                    // Double quotes are stripped from the saved name, so a file
                                    // named "\"app.apk\"" is renamed to app.apk before the install
                                    // intent is built from it.
                                    File apkFile = new File(file.getParent() + "/" + file.getName().replace("\"", ""));
                                    file.renameTo(apkFile);
                                    //打开安装页面
                                    Intent intentInstall = APKVersionCodeUtils.getInstallAppIntent(apkFile);
                                    // Launched from the application context with the intent built
                                    // by getInstallAppIntent.
                                    getApplicationContext().startActivity(intentInstall);
                                } else {

                                    if (throwable instanceof DownloadException) {
                                        LogUtils.e("[下载失败,再次尝试下载]" + ((DownloadException) throwable).getMsg());
                                    } else {
                                        LogUtils.e("[下载失败,再次尝试下载]");
                                    }
                                    //改用 DownLoadService 再次下载，失败时交给浏览器打开
                                    DownLoadService downLoadService = new DownLoadService(CommonWebActivity.this);
                                    downLoadService.setMyListener(new DownLoadService.MyListener() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onFail() {
                                            if (throwable instanceof DownloadException) {
                                                ToastUtils.showToast("[下载失败]" + ((DownloadException) throwable).getCode() + "," + ((DownloadException) throwable).getMsg());
                                            } else {
                                                ToastUtils.showToast("[下载失败]");
                                            }
                                            Uri uri = Uri.parse(url);

                                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                            startActivity(intent);
                                        }
                                    });
                                    downLoadService.downLoad(url);

                                }

                                // The dialog is dismissed on both the success and failure paths;
                                // returning false leaves the rest of the completion handling to
                                // AgentWeb.
                                if (mDialogProgress != null) {
                                    mDialogProgress.dismiss();
                                }
                                return false;
                            }

                            @Override
                            public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {

                            }

                            @DownloadingListener.MainThread
                            @Override
                            public void onProgress(String url, long downloaded, long length, long usedTime) {
                                // Progress is a fraction from 0 to 1; 512 of 2048 bytes gives
                                // 0.25, shown as 25. The dialog is updated only when the total
                                // length is known, that is, positive.
                                float progress = ((float) downloaded) / length;
                                LogUtils.i("下载进度 LoanWeb=" + progress);
                                if (mDialogProgress != null && length > 0) {
                                    mDialogProgress.setProgress((int)(progress * 100));
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public IAgentWebSettings toSetting(WebView webView) {

                // The AgentWeb defaults are applied first, so the overrides below take precedence.
                super.toSetting(webView);

                getWebSettings().setBlockNetworkImage(false);// 不阻止加载网络图片
                // These lines turn off file access, file-URL cross-origin access and universal
                // access, and forbid mixed content.
                getWebSettings().setAllowFileAccess(false);// 禁止WebView文件访问
                getWebSettings().setAllowFileAccessFromFileURLs(false);// 禁止跨域文件访问
                getWebSettings().setAllowUniversalAccessFromFileURLs(false);// 禁止跨域Ajax访问
                getWebSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

                //适配文字太小
                getWebSettings().setUseWideViewPort(true);
                getWebSettings().setLoadWithOverviewMode(true);
                return this;
            }
        };
    }

    public static String decodeFileNameByUrl(String url) {
        String fileName = "";
        if (!TextUtils.isEmpty(url)) {
            int lastSlashIndex = url.lastIndexOf("/");
            int queryIndex = url.indexOf("?");
            if (queryIndex == -1 && lastSlashIndex < url.length() - 1) {
                fileName = url.substring(lastSlashIndex + 1);
            } else if (queryIndex > (lastSlashIndex + 1) && lastSlashIndex < url.length() - 1) {
                fileName = url.substring(lastSlashIndex + 1, queryIndex);
            }
        }
        return fileName;
    }

    private class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onReceivedTitle(WebView view, String receivedTitle) {
            super.onReceivedTitle(view, receivedTitle);
            // A page title is used only when the intent supplied none.
            if (!TextUtils.isEmpty(receivedTitle) && TextUtils.isEmpty(title)) {
                mViewBinding.titleBar.txt_title.setText(receivedTitle);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it steps back in history or finishes the activity, and
        // never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }




    /**
     * Shared by every download: created lazily in createResourceRequest, updated by onProgress,
     * and dismissed in onResult or when permission is denied.
     */
    private UpgradeProgressDialog mDialogProgress;

    /**
     * Notice dialog explaining the storage permission; the permission callback dismisses it if it
     * is showing.
     */
    private Dialog mNoticeDialog;

    /**
     * Registered as "android" on the page. JavaScript calls these methods on a background thread,
     * which is why saveImg moves its work onto the UI thread.
     */
    class WebInterface {
        @JavascriptInterface
        public void saveImg( String imageUrl) {
            runOnUiThread(() -> {

            XXPermissions.with(CommonWebActivity.this)
                    .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted( List<String> permissions, boolean all) {
                            // Once permission is granted, Glide loads the image into ivShareLocal;
                            // the listener only logs the outcome.
                            Glide.with(CommonWebActivity.this)
                                .load(imageUrl)
                                .listener(createGlideListener(3))
                                .into(mViewBinding.ivShareLocal);
                            }
                    });
            });
        }
        @JavascriptInterface
        public void goToMain() {
            // Closes this activity and returns to whatever screen is beneath it.
            finish();
        }
    }
    /**
     * 创建图片加载监听器
     * @param type 类型
     * @return RequestListener
     */
    private RequestListener<Drawable> createGlideListener(int type) {
        // Both callbacks return false, so Glide goes on with its normal handling of the resource
        // or the failure after logging.
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Log.e("Glide", "加载失败", e);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Log.d("Glide", "图片加载完成");
                return false;
            }
        };
    }
    /**
     * 将View转换为Bitmap
     */
    private Bitmap loadBitmapFromView(View view) {
        // A zero width or height returns null, because Bitmap.createBitmap rejects zero
        // dimensions.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            Log.e("ViewToImage", "View尺寸为0，请确保已正确测量和布局");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled with white before drawing, so transparent parts of the view come
        // out white in the bitmap.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 压缩Bitmap到32KB以下
     */
    private byte[] compressThumb(Bitmap bitmap) {
        // Quality starts at 85 and drops by 10 while the output exceeds 32,768 bytes and quality
        // is above 10. The tried values are 85, 75, …, 15, 5, so the result can still exceed the
        // limit at quality 5.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 85;
        // 第一次压缩（85%质量）
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 避免图片过大循环压缩
        while (baos.toByteArray().length > 32 * 1024 && quality > 10) {
            baos.reset();
            quality -= 10;// 每次降低10%质量
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }
}
