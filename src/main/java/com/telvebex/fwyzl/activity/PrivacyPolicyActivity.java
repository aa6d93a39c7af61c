/*
 * Shows the privacy policy page in a dialog-style activity and records the user's agreement.
 * onCreate builds a WebView in code, adds it to the container, turns off zoom and caching, and
 * loads a fixed page; links tapped inside the page open in the same WebView. Tapping agree sets
 * ReadPrivacyPolicy in the app config, saves the config and closes the screen. The back key steps
 * back through the page history first, and allows closing only when there is no earlier page.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

public class PrivacyPolicyActivity extends BaseDialogActivity {
    private WebChromeClient chromeClient = new WebChromeClient();
    private WebView webView;

    private void initIntent() {
        // The intent is fetched but no extras are read from it.
        getIntent();
    }

    private void onAgreeClicked(View view) {
        ok();
    }

    private void loadPolicyPage() {
        webView.loadUrl("https://master.pos-vendor.example/privacy-policy-umengonly.html");
    }

    /**
     * Returns false, which consumes the back press, after stepping the WebView back one page. It
     * returns true only when the WebView has no earlier page.
     */
    @Override
    protected boolean isBackAllowed() {
        boolean allowBack = false;

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            allowBack = true;
        }

        return allowBack;
    }

    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The flag is set before saveAppConfig so that the saved config includes the agreement.
     */
    public void ok() {
        getAppConfig().ReadPrivacyPolicy = true;
        saveAppConfig();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_privacy_policy);
        initIntent();
        findViewById(R.id.button_agree).setOnClickListener(this::onAgreeClicked);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Built with the application context rather than the activity, and added to the container
        // in code instead of from the layout.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(layoutParams);
        ((LinearLayout) findViewById(R.id.container)).addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        // With LOAD_NO_CACHE the page is fetched from the network on every load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        loadPolicyPage();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and stopped before destroy() is called, and
        // super.onDestroy runs last.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }
}
