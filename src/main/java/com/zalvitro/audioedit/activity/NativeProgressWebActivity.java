/*
 * Shows a web page whose title and address come from the launching intent, with a progress bar
 * driven by load progress. The back key walks the page history first. initView configures the
 * WebView, exposes a JavaScript bridge and starts loading. It also installs the clients that keep
 * http and https links in the view and hand other schemes to the system. onDestroy detaches and
 * destroys the WebView and then wipes cookies and web storage, so the next page opened this way
 * starts without them.
 */
package com.zalvitro.audioedit.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;

public class NativeProgressWebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Address read from the intent extra "url" in onCreate and loaded once by initView.
     */
    public String url;

    public TextView titleView;
    public ImageView backButton;
    public ProgressBar progressBar;
    public WebView webView;

    public View noDataLayout;// 无数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();

        String naviTitle = getIntent().getStringExtra("title");
        // Book-title brackets are stripped from the title, so an extra of "《Terms》" is shown as
        // "Terms".
        if (naviTitle.contains("《")) {
            naviTitle = naviTitle.replace("《", "");
        }
        if (naviTitle.contains("》")) {
            naviTitle = naviTitle.replace("》", "");
        }
        url = getIntent().getStringExtra("url");

        titleView = findViewById(R.id.tv_base_title);
        titleView.setText(naviTitle);
        backButton = findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        noDataLayout = findViewById(R.id.layout_no_data);

        // initView reads url and noDataLayout, so both must be set first, as they are above.
        initView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is removed from its parent before destroy, since destroy is meant for a
            // view that is no longer attached.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            // Loading is stopped and JavaScript disabled before destroy so no script keeps running
            // during teardown.
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            clearCookies();
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.de_title_bg));
    }

    @SuppressLint("JavascriptInterface")
    public final void initView() {
        progressBar = findViewById(R.id.mProgressBar);
        webView = findViewById(R.id.mWebView);
        WebSettings settings = webView.getSettings();
        // Wide viewport plus overview mode fit the page to the screen width. Built-in zoom with
        // hidden controls allows pinch zoom without on-screen buttons. Text zoom 100 pins text at
        // normal scale.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
        settings.setAllowFileAccess(false);
        // Every load goes to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, pages served over https may load http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setJavaScriptEnabled(true);
        // Pages reach the bridge as window.Android; on API 17 and up, only methods marked
        // @JavascriptInterface are callable from script.
        webView.addJavascriptInterface(new AndroidScriptinterface(), "Android");

        // Loading starts here, and the view is shown with the empty-state layout hidden right
        // away.
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url == null) return false;
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same rule as the overload above, for callers that pass the address as a string.
                if (url == null) return false;
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100. At 40 the bar is made visible and set to 40; at 100
                // it is hidden until a later load reports less than 100.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * Bridge object registered under the name "Android" in initView.
     */
    public class AndroidScriptinterface {
        @JavascriptInterface
        public void Android_Share_App() {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is any; once canGoBack is false, the
        // default handling runs and finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void clearCookies() {
        // createInstance is needed before CookieSyncManager.getInstance on older versions. On API
        // 21 and up, session and persistent cookies are removed and flush writes the change to
        // storage; older versions sync instead. In both cases WebStorage data, such as the DOM
        // storage enabled in initView, is then deleted.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        WebStorage.getInstance().deleteAllData();
    }

}
