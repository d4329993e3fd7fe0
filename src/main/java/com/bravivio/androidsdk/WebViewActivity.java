package com.bravivio.androidsdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravivio.androidsdk.callbacks.ResultListener;

/**
 * Shows the page in extra "uri". With a "callback" extra (a ResultListener&lt;String&gt;), the page
 * can call JGGSDK.callback(result) to hand back a result and close this activity.
 */
public class WebViewActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps links and redirects inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        // The extra is a ResultListener<String> put in as Serializable, so this cast is unchecked.
        ResultListener<String> callback =
                (ResultListener<String>) getIntent().getSerializableExtra("callback");
        // Without a callback the page is only shown; there is no JGGSDK object in the page.
        if (callback != null) {
            // Only methods marked @JavascriptInterface, here just callback, are reachable from the
            // page.
            webView.addJavascriptInterface(new JsBridge(callback), "JGGSDK");
        }
        webView.loadUrl(getIntent().getStringExtra("uri"));
    }

    /**
     * The object the page sees as window.JGGSDK.
     */
    public class JsBridge {
        private final ResultListener<String> mCallback;

        JsBridge(ResultListener<String> callback) {
            mCallback = callback;
        }

        @JavascriptInterface
        public void callback(final String result) {
            // The page calls this on a WebView background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener gets the result first, and then the page closes.
                    mCallback.callback(result);
                    finish();
                }
            });
        }
    }
}
