/*
 * Fetches SDK configuration with a GET to the configs path and parses a 200 reply into a
 * GetSdkConfigsResult. Unlike the POST tasks, it sets the Authorization header itself on the built
 * HttpGet rather than going through a builder.
 */
package com.bravivio.androidsdk.networking.tasks;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.GetSdkConfigsResult;
import com.bravivio.androidsdk.networking.GetRequestBuilder;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;

public class GetSdkConfigsTask extends JGGTaskBase<GetSdkConfigsResult>{
    private String mAccessToken;

    public GetSdkConfigsTask(
            String accessToken,
            ResultListener<GetSdkConfigsResult> callback,
            ResultListener<JGGError> onError
    ){
        super(callback, onError);
        this.mAccessToken = accessToken;
    }

    @Override
    protected CloseableHttpResponse getResponse(CloseableHttpClient httpclient) throws IOException {
        final GetRequestBuilder getRequest = new GetRequestBuilder(JGGPath.getSdkConfigsApi());
        HttpGet request = getRequest.build();
        // The header carries the access token exactly as passed in, with nothing added here, and
        // it is set after build() because it goes on the HttpGet itself, not on the builder.
        request.addHeader("Authorization", mAccessToken);
        return httpclient.execute(JGGPath.getApiHost(), request);
    }

    @Override
    protected GetSdkConfigsResult mapResult(String rawResult) {
        Gson gson = new Gson();
        return gson.fromJson(rawResult, GetSdkConfigsResult.class);
    }
}
