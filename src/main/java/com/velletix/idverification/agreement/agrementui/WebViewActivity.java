/*
 * Shows a web page inside an in-code layout made of a title bar with a back arrow and title, a
 * thin horizontal progress bar, and a WebView. The URL arrives as the "url" intent extra that
 * launch puts there. onCreate must build the views first, because the back-click setup and the
 * WebView setup both use the fields that createContentView assigns. The chrome client drives the
 * progress bar and the title text. The web client swaps in a blank page and sets hasLoadError when
 * the main page fails, and it cancels loads that hit certificate errors. That flag, together with
 * the WebView history, decides whether the back arrow and the back key step back or close the
 * screen.
 */
package com.velletix.idverification.agreement.agrementui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velletix.idverification.agreement.agrementutils.DensityUtils;
import com.velletix.idverification.agreement.view.BackArrowView;

public class WebViewActivity extends Activity {
    /**
     * webview加载异常时返回的html代码
     */
    private static final String BLANK_PAGE_HTML = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http" +
            "://www.w3.org/TR/html4/strict.dtd\">\n" + "<html>\n" + "<head>\n" +
            "    <meta name=\"viewport\" " + "content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0," +
            " minimum-scale=1.0, user-scalable=no\">\n" +
            "    <meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">\n" +
            "    <title></title>\n" +
            "</head>\n" +
            "<body> \u00A0\u00A0\n" +
            "</body>\n" +
            "</html>";
    /**
     * 编码
     */
    private static final String ENCODING = "utf-8";
    /**
     * html
     */
    private static final String MIME_TYPE = "text/html";
    /**
     * 跳转链接标记
     */
    private static final String EXTRA_URL = "url";
    /**
     * webview对象
     */
    private WebView webView;
    /**
     * 标题View
     */
    private TextView titleView;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 返回箭头
     */
    private View backArrow;
    /**
     * 加载是否有错
     */
    private boolean hasLoadError = false;

    /**
     * 设置webview
     */
    private void setUpWebView() {
        // The URL is whatever launch stored under EXTRA_URL, so starting this activity by another
        // route without that extra passes a null URL to loadUrl.
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        //WebView加载web资源
        webView.loadUrl(url);
        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets some insecure sub-resources load on a secure page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 辅助WebView处理Javascript的对话框和页面的Title text 及页面载入的进度等
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports 100 when loading ends, so the bar is hidden then; any lower
                // value shows it and sets its position against the bar's default maximum of 100,
                // for example 40 fills 40% of the width.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Null or empty titles, and any title containing "html", are skipped, so the title
                // bar keeps the last accepted text instead of being cleared.
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    if (!title.contains("html"))
                        titleView.setText(title);
                }
            }
        });
        // 获取WebView设置对象
        WebSettings webSettings = webView.getSettings();
        // 设置WebView是否支持使用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置WebView默认编码
        webSettings.setDefaultTextEncodingName(ENCODING);

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 启用WebView本地DOM存储
        webSettings.setDomStorageEnabled(true);
        //设置应用缓存
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // 设置WebView完全支持访问本地文件
        webSettings.setAllowFileAccess(true);
        // 设置WebView文本布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置WebView链接的页面自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        // 设置WebView滚动条风格
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // 设置WebView可重叠水平滚动条
        webView.setHorizontalScrollbarOverlay(true);
        // 设置WebView可显示水平滚动条
        webView.setHorizontalScrollBarEnabled(true);
        // 设置聚焦
        webView.requestFocus();
        // Replaces the default client, so link handling and error handling follow only these
        // overrides and the WebViewClient defaults.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed image, script or icon leaves the page as it is: only the main page's
                // failure counts.
                if (!request.isForMainFrame()) {
                    return;
                }
                // The flag is only ever set to true in this class, so after any main-frame failure
                // both back paths close the activity rather than navigating into history that now
                // ends in the blank page.
                hasLoadError = true;
                //网页请求失败时显示空白页
                webView.loadData(BLANK_PAGE_HTML, MIME_TYPE, ENCODING);
            }

            // Cancelling stops the request without showing anything else; hasLoadError is not set
            // here, so back navigation still uses the WebView history.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
    }

    /**
     * The caller's context should be an Activity, because no new-task flag is added to the intent;
     * the URL goes under EXTRA_URL for setUpWebView to read.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * Assigns backArrow, titleView, progressBar and webView as side effects, so it must run before
     * setBackClickListener and setUpWebView.
     */
    private View createContentView() {
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setBackgroundColor(Color.parseColor("#ffffff"));
        backArrow = new BackArrowView(this);
        // The back arrow is a fixed 40dp square with 5dp padding on every side, leaving a 30dp
        // drawing area.
        ViewGroup.LayoutParams backViewLayoutParams = new ViewGroup.LayoutParams(DensityUtils.dip2px(this, 40.0F), DensityUtils.dip2px(this, 40.0F));
        backArrow.setLayoutParams(backViewLayoutParams);
        backArrow.setPadding(DensityUtils.dip2px(this, 5.0F), DensityUtils.dip2px(this, 5.0F), DensityUtils.dip2px(this, 5.0F),
                DensityUtils.dip2px(this, 5.0F));
        titleBar.addView(backArrow);
        titleView = new TextView(this);
        LinearLayout.LayoutParams titleLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER;
        // The title fills the rest of the bar after the arrow; the uneven 30dp left and 70dp right
        // margins shift the centred text so it sits nearer the middle of the whole bar.
        titleLayoutParams.setMargins(DensityUtils.dip2px(this, 30.0F), 0, DensityUtils.dip2px(this, 70.0F), 0);
        titleView.setLayoutParams(titleLayoutParams);
        // Marquee scrolling needs single-line text and a selected view, which is why setSingleLine
        // and setSelected(true) follow; a repeat limit of -1 scrolls without end.
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setSingleLine(true);
        titleView.setTextColor(Color.parseColor("#000000"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSelected(true);
        titleBar.addView(titleView);
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(titleBar);
        // The horizontal style gives a flat bar, here 3dp tall, which stays hidden until
        // onProgressChanged reports a value below 100.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        ViewGroup.LayoutParams progressLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 3.0F));
        progressBar.setLayoutParams(progressLayoutParams);
        progressBar.setVisibility(View.GONE);
        mainLayout.addView(progressBar);
        // The WebView is added last with MATCH_PARENT height, so it takes the space left below the
        // title bar and progress bar.
        webView = new WebView(this);
        ViewGroup.LayoutParams lp =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        mainLayout.addView(webView);
        return mainLayout;
    }

    /**
     * Builds a one-layer drawable holding a 20dp by 2dp rectangle in #ec6d67, wrapped in a
     * RotateDrawable that runs from 315 to 0 degrees around a pivot at 45% of its width and
     * height.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Drawable createProgressDrawable() {
        Drawable[] drawable = new Drawable[1];
        RotateDrawable rotateDrawable = new RotateDrawable();
        rotateDrawable.setPivotX(0.45F);
        rotateDrawable.setPivotY(0.45F);
        rotateDrawable.setFromDegrees(315);
        rotateDrawable.setToDegrees(0);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor("#ec6d67"));
        gradientDrawable.setSize(DensityUtils.dip2px(this, 20.0F), DensityUtils.dip2px(this, 2.0F));
        rotateDrawable.setDrawable(gradientDrawable);
        drawable[0] = rotateDrawable;
        return new LayerDrawable(drawable);
    }

    /**
     * 设置返回箭头点击
     */
    private void setBackClickListener() {
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView goes back only when it has history and no main-frame error has
                // happened; in every other case the activity finishes.
                if (!(webView.canGoBack() && !hasLoadError)) {
                    finish();
                } else {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views must exist before the click listener is attached and before the
        // WebView is configured and loaded.
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
        setBackClickListener();
        setUpWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same rule as the back arrow; returning true consumes the key, and otherwise the
        // default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && !hasLoadError) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
