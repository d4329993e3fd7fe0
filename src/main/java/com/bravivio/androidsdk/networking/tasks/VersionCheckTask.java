/*
 * Checks the app's version with the server by POSTing a VersionCheckRequest as JSON and parsing a
 * 200 reply into a VersionCheckResult. The request is built from the Context at construction, so
 * whatever it reads from the Context is captured before the task runs; no auth token is sent.
 */
package com.bravivio.androidsdk.networking.tasks;

import android.content.Context;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.VersionCheckRequest;
import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.PostRequestBuilder;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;

public class VersionCheckTask extends JGGTaskBase<VersionCheckResult> {

    private final VersionCheckRequest request;

    public VersionCheckTask(
        Context context,
        ResultListener<VersionCheckResult> callback,
        ResultListener<JGGError> onError
    ){
        super(callback, onError);
        // The task itself keeps no reference to the Context; only the request built from it is
        // kept for getResponse.
        this.request = new VersionCheckRequest(context);
    }

    @Override
    protected CloseableHttpResponse getResponse(CloseableHttpClient httpclient) throws IOException {
        Gson gson = new Gson();
        PostRequestBuilder postRequestBuilder =
                new PostRequestBuilder(JGGPath.checkVersionApi(), gson.toJson(this.request));
        HttpPost httpPost = postRequestBuilder.build();
        return httpclient.execute(JGGPath.getApiHost(), httpPost);
    }

    @Override
    protected VersionCheckResult mapResult(String rawResult) {
        Gson gson = new Gson();
        return gson.fromJson(rawResult, VersionCheckResult.class);
    }
}
