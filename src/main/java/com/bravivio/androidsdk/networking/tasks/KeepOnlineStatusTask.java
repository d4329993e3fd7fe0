/*
 * Reports online status by POSTing a KeepOnlineStatusRequest as JSON and parsing a 200 reply into
 * a KeepOnlineStatusResult. The access token travels inside the request body, which is built once
 * in the constructor, and no auth token is added to the HTTP request.
 */
package com.bravivio.androidsdk.networking.tasks;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.KeepOnlineStatusRequest;
import com.bravivio.androidsdk.dataclasses.KeepOnlineStatusResult;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.PostRequestBuilder;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;

public class KeepOnlineStatusTask extends JGGTaskBase<KeepOnlineStatusResult> {

    private final KeepOnlineStatusRequest request;

    public KeepOnlineStatusTask(
            String accessToken,
            ResultListener<KeepOnlineStatusResult> callback,
            ResultListener<JGGError> onError
    ){
        super(callback, onError);
        // The request object is built here on the constructing thread, not in doInBackground, and
        // stays the same for the life of the task.
        this.request = new KeepOnlineStatusRequest(accessToken);
    }

    @Override
    protected CloseableHttpResponse getResponse(CloseableHttpClient httpclient) throws IOException {
        Gson gson = new Gson();
        PostRequestBuilder postRequestBuilder =
                new PostRequestBuilder(JGGPath.keepOnlineStatusApi(), gson.toJson(this.request));
        // There is no addAuthToken call, so the token is sent only as part of the serialised body.
        HttpPost httpPost = postRequestBuilder.build();
        return httpclient.execute(JGGPath.getApiHost(), httpPost);
    }

    @Override
    protected KeepOnlineStatusResult mapResult(String rawResult) {
        Gson gson = new Gson();
        return gson.fromJson(rawResult, KeepOnlineStatusResult.class);
    }
}
