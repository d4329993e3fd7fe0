/*
 * Runs one fixed HTTP POST with a JSON body against the API host chosen by JGGPath on a background
 * thread, then hands the response body, or the exception message on failure, to a ResultListener
 * on the UI thread.
 */
package com.bravivio.androidsdk.networking;

import android.os.AsyncTask;

import com.bravivio.androidsdk.callbacks.ResultListener;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

public class JGGHttpTask extends AsyncTask<Void, Void, String> {
    final ResultListener<String> callback;

    public JGGHttpTask(final ResultListener<String> callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // A new client is created for every run and closed when it ends.
        CloseableHttpClient httpclient = HttpClients.createDefault();
        String data;
        try (httpclient) {
            /* GET */
            HttpGet getHttp = new HttpGet("/dev/debug/debugGetEcho/?testKey=testValue&statusCode=500");

            /* POST */
            HttpPost postHttp = new HttpPost("/dev/debug/debugPostEcho");
            postHttp.setEntity(new ByteArrayEntity(
                    "{\"str1\":\"a value\",\"str2\":\"another value\"} ".getBytes("UTF-8")
            ));

            // Passing the host separately lets the request keep its relative path; getApiHost can
            // block for seconds while candidate hosts are probed, which happens here off the UI
            // thread.
            CloseableHttpResponse response = httpclient.execute(JGGPath.getApiHost(), postHttp);

            data = EntityUtils.toString(response.getEntity());
            response.close();
        } catch (Exception e) {
            // The message can be null, so the callback must accept a null string.
            data = e.getMessage();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String data) {
        callback.callback(data);
    }
}
