/*
 * Sends a blocking HTTP GET with HttpURLConnection and returns the response body decoded as UTF-8,
 * or "" on any failure. Because it blocks, Android requires it to run off the main thread.
 */
package chaos.sdk.android.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequest {
    private static final String TAG = "HttpRequest";

    /**
     * GETs url, with param as its query when not empty, and returns the body; "" when the request fails.
     */
    public static String sendGet(String url, String param) {
        String target = (param == null || param.isEmpty()) ? url : url + "?" + param;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod("GET");
            // getInputStream throws for a 4xx or 5xx status, so such a response ends in the catch
            // and returns "".
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                // Runs after the stream is closed, on success and on failure alike.
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "GET " + target + " failed", e);
            return "";
        }
    }
}
