/*
 * Shows a dialog that cannot be cancelled and loads a given URL in a WebView, optionally over a
 * blurred screenshot of the host activity. onCreate wires up the views, the WebView settings, the
 * URL filter and the progress bar, then whitelists the starting URL's domain and loads it.
 * Navigating to a URL the filter rejects closes the dialog. The page's JavaScript bridge hands out
 * the user's access token only while the current page passes that same filter. Closing through
 * back or the back button, once no web history is left, also runs CallBack.onSure.
 */
package com.zalnerex.service.upgrade.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.util.XHScreenUtil;
import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;
import com.zalnerex.service.lib.R;
import com.zalnerex.service.webview.WebViewUrlFilter;

public class ReminderDialog extends Dialog {
    private static final String TAG = "ReminderDialog";
    /**
     * When true, show is deferred through the activity's decor view, and onCreate replaces the
     * window background with a blurred screenshot.
     */
    private boolean isBlur = false;

    public ReminderDialog(Context context, boolean isBlur, CallBack callBack) {
        super(context, R.style.XmDialog);
        this.isBlur = isBlur;
        setControlCallBack(callBack);
        // Because the dialog cannot be cancelled, the inherited back handling does nothing;
        // closing goes through goBackOrDismiss.
        setCancelable(false);
    }

    public ReminderDialog(Context context, CallBack callBack) {
        this(context, false, callBack);
    }

    public interface CallBack {
        void onSure();
    }

    private CallBack callBack;

    /**
     * Must be called before the first show, because onCreate reads url once to whitelist its
     * domain and load it.
     */
    public ReminderDialog setContent(String url) {
        this.url = url;
        return this;
    }

    public void setControlCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    private WebView webView;

    private ImageView backView;
    private ProgressBar progressBar;
    private FrameLayout controlWindowBg;
    private String url;

    private final WebViewUrlFilter urlFilter = new WebViewUrlFilter();

    /**
     * Written by the WebViewClient at each page start and read by the JavaScript bridge, whose
     * calls run off the main thread; volatile makes the latest value visible there.
     */
    private volatile String currentPageUrl;

    @Override
    public void show() {
        if (!isBlur) {
            super.show();
            return;
        }
        // With no activity in the context chain there is nothing to blur, so the dialog shows at
        // once.
        Activity activity = getAssociatedActivity();
        if (activity == null) {
            super.show();
            return;
        }
        // Posting to the decor view puts the show, and with it onCreate's screenshot, on a later
        // turn of the main thread.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                ReminderDialog.super.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.reminder_dialog_view, null);
        setContentView(view);

        webView = findViewById(R.id.webview);
        backView = findViewById(R.id.back_btn);
        progressBar = findViewById(R.id.web_view_progress_bar);
        controlWindowBg = findViewById(R.id.control_window_bg);
        // Keeps the web area at least half the screen height; for example, a 1920 px screen gives
        // 960 px.
        int height = (int) (XHScreenUtil.getScreenHeight() * 0.5f);
        webView.setMinimumHeight(height);
        initSettings(webView);
        handleSecure(webView);
        handleProgress(webView);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrDismiss();
            }
        });
        // Adds the starting URL's domain to the same filter that shouldOverrideUrlLoading and
        // getToken consult.
        String aimDomain = urlFilter.getDomainFromUrl(url);
        urlFilter.addSourceWhiteList(aimDomain);
        webView.loadUrl(url);
        // Runs after setContentView, so the window whose background and size refreshBg changes is
        // in place.
        if (isBlur) {
            refreshBg();
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be cancelled, so super does not close it, and goBackOrDismiss makes
        // the decision.
        super.onBackPressed();
        goBackOrDismiss();
    }

    /**
     * Steps back through web history first. Only when no history is left does it dismiss and then
     * notify the callback.
     */
    private void goBackOrDismiss() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
            if (callBack != null) {
                callBack.onSure();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the history means a later back press on this dialog dismisses it instead of
        // returning to earlier pages.
        webView.stopLoading();
        webView.clearHistory();

    }

    private void initSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // Pages are always fetched from the network and never from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Consuming every long click stops the WebView from starting its own long-press handling,
        // such as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        settings.setTextZoom(100);

        // Page scripts see this object as the global js, so they call js.getToken().
        webView.addJavascriptInterface(new WebJsInterface(), "js");
    }

    private void handleSecure(WebView webView) {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, "shouldOverrideUrlLoading: " + url);
                // A rejected URL closes the whole dialog instead of only cancelling that
                // navigation.
                if (!urlFilter.isUrlSupportingDomain(url)) {
                    dismiss();
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = null;
                // Below Lollipop, or with a null request, the URL stays null and is passed to the
                // filter as null.
                if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                }
                LogUtils.i(TAG, "shouldOverrideUrlLoading: " + url);
                if (!urlFilter.isUrlSupportingDomain(url)) {
                    dismiss();
                    return true;
                }

                return false;
            }
        });
    }

    private void handleProgress(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar fades out over 500 ms and is hidden when the fade ends. Any lower
                // value makes it visible again.
                if (newProgress == 100) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    progressBar.startAnimation(alphaAnimation);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Also set at 100, while the fade is still running.
                progressBar.setProgress(newProgress);
            }
        });
    }


    /**
     * 是否开启高斯模糊
     */
    public ReminderDialog setIsBlur(boolean isBlur) {
        // Affects only show calls and onCreate runs that happen after this call.
        this.isBlur = isBlur;
        return this;
    }

    /**
     * Sizes the window to the blurred screenshot. If no blur was made, it sizes the window to the
     * activity's decor view instead, and the default background stays. Exceptions are printed and
     * swallowed, so the dialog still shows.
     */
    private void refreshBg() {
        try {
            long start = System.currentTimeMillis();
            Bitmap blurBitmap = getBlurBitmap();
            LogUtils.d("耗时：" + (System.currentTimeMillis() - start));
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (blurBitmap != null) {

                    // The blurred screenshot becomes the window background behind the web content.
                    window.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                    lp.width = blurBitmap.getWidth();
                    lp.height = blurBitmap.getHeight();
                    window.setAttributes(lp);

                } else {
                    Activity activity = getAssociatedActivity();
                    if (activity != null) {
                        View parent = activity.getWindow().getDecorView();
                        lp.width = parent.getWidth();
                        lp.height = parent.getHeight();
                        window.setAttributes(lp);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    class WebJsInterface {

        @JavascriptInterface
        public String getToken() {
            // Reads the volatile field once, so the null check and the filter check see the same
            // URL.
            String pageUrl = currentPageUrl;
            // A page that has not started loading, or whose URL fails the domain filter, gets only
            // the prefix "Bearer " with no token.
            if (pageUrl == null || !urlFilter.isUrlSupportingDomain(pageUrl)) {
                return "Bearer ";
            }
            CPVDUser cpvdUserInfo = CPVDUserData.getUser(ReminderDialog.this.getContext());
            if (cpvdUserInfo != null) {
                return "Bearer " + cpvdUserInfo.getAccessToken();
            }
            return "Bearer ";
        }

    }

    /**
     * 遍历到当前dialog关联的对象
     *
     * @return 具体的activity
     */
    private Activity getAssociatedActivity() {
        Context context = getContext();

        Activity activity = null;
        // Unwraps ContextWrapper layers until it reaches an Activity. A context that is neither
        // ends the search and returns null.
        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                context = null;
            }
        }
        return activity;
    }


    /**
     * 获取高斯模糊
     */
    private Bitmap getBlurBitmap() {
        try {
            Activity activity = getAssociatedActivity();
            if (activity != null) {

                View decorView = activity.getWindow().getDecorView();

                // Renders the activity's current screen through the decor view's drawing cache; a
                // null cache means there is nothing to blur.
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();
                Bitmap bitmap = decorView.getDrawingCache();
                if (bitmap == null) {
                    return null;
                }
                bitmap = Bitmap.createBitmap(bitmap);
                // Radius 20 lies within ScriptIntrinsicBlur's allowed range, which goes above 0
                // and up to 25.
                return blur(getContext(), 20f, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 实现高斯模糊
     */
    private Bitmap blur(Context context, float radius, Bitmap bitmap) {

        // ScriptIntrinsicBlur requires API 17. Below it, null sends refreshBg to its decor-view
        // sizing branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            RenderScript rs = null;
            Allocation input = null;
            Allocation output = null;
            ScriptIntrinsicBlur blur = null;
            Bitmap outBitmap = null;
            try {
                rs = RenderScript.create(context);
                outBitmap = Bitmap.createBitmap(bitmap);
                // The intrinsic reads from input and writes to output. output is then copied back
                // into outBitmap, so the returned bitmap holds the blurred pixels.
                input = Allocation.createFromBitmap(rs, outBitmap);
                output = Allocation.createTyped(rs, input.getType());

                blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                blur.setRadius(radius);
                blur.setInput(input);
                blur.forEach(output);
                output.copyTo(outBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The RenderScript objects are released whether or not the blur succeeded. After
                // an exception, outBitmap is returned as it stood, or null if it was never
                // created.
                if (input != null) {
                    input.destroy();
                }
                if (output != null) {
                    output.destroy();
                }
                if (blur != null) {
                    blur.destroy();
                }
                if (rs != null) {
                    rs.destroy();
                }
            }
            return outBitmap;
        } else {
            return null;
        }
    }
}
