/*
 * Runs one HTTP call as an AsyncTask and routes the outcome to one of two listeners.
 * doInBackground asks the subclass for a response through getResponse and records its status code
 * and body, and onPostExecute then uses that status either to map the body with mapResult or to
 * build a JGGError. The statusCode field carries the status between those two steps.
 */
package com.bravivio.androidsdk.networking.tasks;

import android.os.AsyncTask;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.bravivio.androidsdk.networking.utilities.JGGHttpUtilities;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

public abstract class JGGTaskBase<T> extends AsyncTask<Void, Void, String> {

    private final ResultListener<T> callback;
    private final ResultListener<JGGError> onError;
    private int statusCode;

    protected JGGTaskBase(
            ResultListener<T> callback,
            ResultListener<JGGError> onError
    ){
        this.callback = callback;
        this.onError = onError;
    }

    @Override
    protected final String doInBackground(Void... params) {
        final CloseableHttpClient httpClient = HttpClients.createDefault();
        String result;
        try (httpClient) {
            CloseableHttpResponse response = getResponse(httpClient);
            statusCode = response.getStatusLine().getStatusCode();
            result = EntityUtils.toString(response.getEntity());
            response.close();

        }
        catch (Exception e){
            // Any exception, whether from the subclass or from reading the body, is reported as
            // status 500 with the exception message as the body, and that message may be null.
            statusCode = 500;
            result = e.getMessage();
        }
        return result;
    }

    @Override
    protected final void onPostExecute(String result) {
        // Only exactly 200 counts as success; a 201 or 204 reply, for example, goes to onError
        // with its body passed through getMessageFromErrorBody.
        if(statusCode == 200) {
            T taskResult = mapResult(result);
            callback.callback(taskResult);
        }
        else{
            String message = JGGHttpUtilities.getMessageFromErrorBody(result);
            JGGError jggError = new JGGError(statusCode, message);
            onError.callback(jggError);
        }
    }

    protected abstract CloseableHttpResponse getResponse(CloseableHttpClient httpclient) throws IOException;

    protected abstract T mapResult(String rawResult);
}
