package bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Object the SaaS pages reach as "JsBridge". Calls arrive on a WebView thread and are passed to
 * the listener on the UI thread.
 */
public class JsBridge {
    public interface JsBridgeListener {
        void saveToken(String token);
    }

    private final WebView webView;
    private final JsBridgeListener listener;

    public JsBridge(WebView webView, JsBridgeListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @JavascriptInterface
    public void saveToken(final String token) {
        webView.post(() -> listener.saveToken(token));
    }
}
