/*
 * Opens one of three fixed web dashboard pages in a WebView, chosen by the "urlType" extra, with a
 * JavaScript bridge and the login token passed as a cookie. resolveUrl sets the static currentUrl
 * from that extra. When the cashier lacks the cash-register report permission it refuses the
 * statistics page and shows a message; an unknown type leaves currentUrl empty. onCreate then
 * builds the WebView, registers JsBridge under the name "JsBridge", writes the user's mcToken as a
 * cookie for currentUrl, and loads the page. resolveUrl must run before injectToken and loadUrl,
 * because both read currentUrl.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.util2.StringUtils;
import bridge.JsBridge;
import com.telvebex.core.domain.PosCashier;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;

public class SaasMcActivity extends BaseActivity implements JsBridge.JsBridgeListener {
    /**
     * Static, so it is shared by every instance; resolveUrl resets it each time the screen is
     * created.
     */
    private static String currentUrl=StringUtils.emptyString();
    private WebView webView;
    private String pageTitle;
    private String urlType;
    private JsBridge jsBridge;

    private String stripScheme(String fullUrl) {
        String url = fullUrl.replace("http://", "").replace("https://", "");
        if (url.contains("/")) {
            int index = url.indexOf('/');
            url = url.substring(0, index);
        }
        return url;
    }

    private void resolveUrl() {
        PosCashier cashier;

        Intent intent = getIntent();
        urlType = intent.getStringExtra("urlType");
        pageTitle = intent.getStringExtra("title");
        // A refused page must not fall back to the page an earlier user opened.
        currentUrl = StringUtils.emptyString();
        cashier = application.getLoginUser().getCashier();
        if ("WaiterOrderDashboardForApp".equals(urlType)) {
            currentUrl = "https://www.pos-vendor.example/mc/Waiter/WaiterOrderDashboardForApp.html";
        } else if ("WaiterFwyzlAppStatistical".equals(urlType)) {
            // Only the statistics type checks this permission; the other two types open without a
            // check.
            if (cashier.hasCheckCashRegisterReportAuth()) {
                currentUrl = "https://www.pos-vendor.example/mc/Waiter/WaiterFwyzlAppStatistical.html";
            } else {
                showToastOrMsgBox(R.string.auth_no_cashregisterreport);
            }
        } else if ("WaiterFwyzlAppStatisticalSkMode".equals(urlType)) {
            currentUrl = "https://www.pos-vendor.example/mc/Waiter/WaiterFwyzlAppStatisticalSkMode.html";
        }
    }

    private void loadUrl() {
        webView.loadUrl(currentUrl);
    }

    /**
     * Turns on cookies, including third-party cookies, for this WebView, and writes the token
     * cookie against currentUrl using the host from stripScheme. flush() persists the cookie store
     * so the value is there before the page requests it.
     */
    private void injectToken(String mcToken) {
        CookieManager cookieManager;

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        String urlDomain = stripScheme(currentUrl);
        cookieManager.setCookie(currentUrl, "mcToken=" + mcToken + ";" + urlDomain + ";/");
        cookieManager.flush();
    }

    /**
     * Sets the "urlType" and "title" extras that resolveUrl reads. The context must be an
     * Activity.
     */
    public static void actionStartForResult(Context context, String urlType, String title, int requestCode) {
        Intent intent = new Intent(context, SaasMcActivity.class);
        intent.putExtra("urlType", urlType);
        intent.putExtra("title", title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_mc_activity);
        resolveUrl();
        setupToolbar(pageTitle);

        LinearLayout.LayoutParams layoutParams;

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(layoutParams);
        ((LinearLayout) findViewById(R.id.container)).addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the dashboard's own site opens here, with the bridge and the token.
                if (url.startsWith("https://") && stripScheme(url).equals(stripScheme(currentUrl))) {
                    view.loadUrl(url);
                }
                // True is returned in both branches, so a link to another host, or one without
                // https, does nothing.
                return true;
            }
        });
        // The bridge gets the WebView and this activity as its listener; its token callback
        // arrives in saveToken below.
        jsBridge = new JsBridge(webView, this);
        webView.addJavascriptInterface(jsBridge,"JsBridge");
        // The cookie is set before loadUrl so that the first page request carries the token.
        injectToken(application.getLoginUser().getMcToken());
        loadUrl();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            // JavaScript is turned off and the WebView is detached and stopped before destroy(),
            // and super.onDestroy runs last.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void saveToken(String token) {
        injectToken(token);
    }
}
