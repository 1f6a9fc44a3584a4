/*
 * Opens a payment page in a WebView from the "url", "type" and "referer" intent extras, and
 * reports closing to a static OnItemClickListener. initView picks how to load: http(s) URLs are
 * fetched, with a Referer header added for type WeiXin. For AliPay, the url text is loaded as
 * HTML, and alipay-scheme links are handed to another app through a VIEW intent. payType and
 * referer are static, so the WebViewClient's link handling reads them through static getters.
 * Back, the error button and the OK button each call onClose when a listener is set, and the two
 * buttons also finish. After the first resume, coming back to the screen shows the error hint and
 * both buttons.
 */
package com.zalvitro.audioedit.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitro.audioedit.R;

import java.util.HashMap;
import java.util.Map;

public class PayWebActivity extends BaseActivity {
    public TextView hintView;
    public ImageView loadingView;
    public String url;
    /**
     * Static, so each onCreate overwrites the value for every user of the getters, including the
     * WebViewClient.
     */
    public static String payType;
    public static String referer;
    public Button okButton;
    public WebView webView;
    public Button errorButton;
    /**
     * Set by callers through setClickListener; being static, it stays set across instances until
     * replaced.
     */
    public static OnItemClickListener clickListener;
    /**
     * True from onCreate until the first onResume, so only later resumes, such as returning from
     * an app opened by an intent, show the error state.
     */
    public boolean firstLaunch;

    public static String getPayType() {
        return payType;
    }

    public static String getReferer() {
        return referer;
    }

    public static OnItemClickListener getClickListener() {
        return clickListener;
    }

    public static void setClickListener(OnItemClickListener clickListener) {
        PayWebActivity.clickListener = clickListener;
    }

    @Override
    public void onBackPressed() {
        // super handles back first; the null check keeps screens opened without a listener from
        // failing.
        super.onBackPressed();
        //回调接口中如果发现onclickListener为空会出错
        if (clickListener!=null){
            clickListener.onClose();
        }

    }

    /**
     * onClose fires on back, on the error button and on the OK button.
     */
    public interface OnItemClickListener {
        void onClose();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dailogfragment_layout);
        // url and type must be present, because initView calls methods on both without null
        // checks.
        url = getIntent().getStringExtra("url");
        payType = getIntent().getStringExtra("type");
        getIntent().getStringExtra("title");
        referer = getIntent().getStringExtra("referer");
        firstLaunch = true;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstLaunch){
            errorButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            // Shown on every resume after the first, with the loading animation hidden.
            hintView.setText(R.string.pay_err);
            loadingView.setVisibility(View.GONE);

        }
        firstLaunch = false;

    }

    public final void initView() {
        webView = findViewById(R.id.pay_web);
        loadingView = findViewById(R.id.iv_loading);
        errorButton = findViewById(R.id.btn_err);
        okButton = findViewById(R.id.btn_ok);
        hintView = findViewById(R.id.tv_hint);
        ((AnimationDrawable) loadingView.getBackground()).start();
        WebSettings ws = webView.getSettings();
        // For example, a url ending in "pay.html" may be served from cache, while "pay?id=1"
        // always goes to the network.
        if (url.endsWith(".html")) {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDisplayZoomControls(false);
        ws.setJavaScriptEnabled(true); // 设置支持javascript脚本
        ws.setAllowFileAccess(false); // 不允许访问文件
        ws.setBuiltInZoomControls(true); // 启用内置缩放
        ws.setSupportZoom(true); // 支持缩放
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The prefix "http" matches both http and https addresses.
        if (url.startsWith("http")) {

            if (payType.equals("WeiXin")) {
                // 打开网页
                Map<String, String> extraHeaders = new HashMap<>();
                // The Referer value comes from the intent extra and is sent only for WeiXin.
                extraHeaders.put("Referer", referer);
                webView.loadUrl(url, extraHeaders);
            }else if (payType.equals("AliPay")){
                // For AliPay the url string itself is rendered as HTML with no base URL, not
                // fetched.
                webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
            }

            else
                webView.loadUrl(url);
        } else {
            // A non-http url with any type other than AliPay loads nothing.
            if (payType.equals("AliPay")) {
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        // Hands the alipay link to whichever app handles it. If none does, the
                        // exception is logged and the page stays as it is.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } else {
                    webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);

                }
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Used on API 21 and later; the String overload below serves older versions with the
            // same logic.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url == null)
                    return false;

                try {
                    // Any non-http(s) scheme is passed to another app, and returning true tells
                    // the WebView not to load it. If startActivity throws, the outer catch returns
                    // false and the WebView handles the url itself.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        if (PayWebActivity.getPayType().equals("AliPay")) {
                            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                                try {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                                return true;
                            }
                        }
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        // For http(s) links the client loads the url itself and returns true,
                        // adding the Referer header for WeiXin.
                        if (PayWebActivity.getPayType().equals("WeiXin")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", PayWebActivity.getReferer());
                            view.loadUrl(url, extraHeaders);
                        }
                        view.loadUrl(url);
                        return true;
                    }
                } catch (Exception localException) {
                    return false;
                }
            }


            // Pre-API-21 callback with the same handling as above.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null)
                    return false;
                try {
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        if (PayWebActivity.getPayType().equals("AliPay")) {
                            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                                try {
                                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                                } catch (Exception ee) {

                                    ee.printStackTrace();
                                }
                                return true;
                            }
                        }
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        if (PayWebActivity.getPayType().equals("WeiXin")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", PayWebActivity.getReferer());
                            view.loadUrl(url, extraHeaders);
                        }
                        view.loadUrl(url);
                        return true;
                    }
                } catch (Exception localException) {
                    return false;
                }
            }
        });
        // Both buttons notify the listener and then finish; neither reports which button was
        // pressed.
        errorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PayWebActivity.getClickListener() != null) {
                    PayWebActivity.getClickListener().onClose();
                }
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PayWebActivity.getClickListener() != null) {
                    PayWebActivity.getClickListener().onClose();
                }
                finish();
            }
        });
    }


}
