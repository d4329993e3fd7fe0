// Stands in for the page engine of the app's WebViews under Robolectric (a ShadowWebView loads nothing):
// fetches the page last loaded into the activity's WebView and runs its one script, JGGSDK.callback("<json string>"),
// by calling the "JGGSDK" JavaScript interface the app registered on that WebView.
package com.gallenia.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

public final class Browser {
    private static final String CALLBACK = "JGGSDK.callback(";

    private Browser() {}

    /**
     * Loads the activity's WebView page and hands its result to the page's "JGGSDK" interface.
     *
     * @return the string the page handed back, or null when it hands back nothing, there is no
     *     WebView, nothing was loaded, or no "JGGSDK" interface was added
     */
    public static String run(Activity activity) {
        WebView webView = findWebView(activity.getWindow().getDecorView());
        if (webView == null) {
            webView = findWebView(activity.findViewById(android.R.id.content));
        }
        if (webView == null) {
            return null;
        }
        ShadowWebView shadow = Shadows.shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        if (url == null) {
            return null;
        }
        String result = handedBack(fetch(url));
        Object js = shadow.getJavascriptInterface("JGGSDK");
        if (result == null || js == null) {
            return null;
        }
        try {
            // Any declared callback(String) is used here, even without @JavascriptInterface, while
            // a WebView from API 17 on exposes only annotated methods.
            Method callback = findCallback(js.getClass());
            callback.setAccessible(true);
            // The call runs on the caller's thread here, while a WebView calls interface methods
            // on a background thread of its own.
            callback.invoke(js, result);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("JGGSDK.callback failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("JGGSDK interface has no callback(String)", e);
        }
        return result;
    }

    /** The body of a GET of url, whatever its status. */
    public static String fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(true);
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            try (InputStream body = in) {
                return body == null ? "" : new String(body.readAllBytes(), UTF_8);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot load " + url, e);
        }
    }

    /** The decoded string literal passed to JGGSDK.callback(...) in the page, or null when there is none. */
    public static String handedBack(String page) {
        int at = page == null ? -1 : page.indexOf(CALLBACK);
        if (at < 0) {
            return null;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(page.substring(at + CALLBACK.length())));
            if (reader.peek() != JsonToken.STRING) {
                return null;
            }
            return reader.nextString(); // decodes the literal as JsonParser.parseString(literal).getAsString() does
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Method findCallback(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("callback", String.class);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + ".callback(String)");
    }
}
