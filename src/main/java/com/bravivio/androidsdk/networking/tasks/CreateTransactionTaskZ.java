/*
 * Does the same job as CreateTransactionTask, sending the caller's PurchaseRequest as JSON with
 * the access token attached and mapping a 200 reply into a CreateTransactionResult, but posts to
 * JGGPath.createTransactionZApi instead. Both tasks share the request type and the result type, so
 * a caller chooses between them only by the path it wants.
 */
package com.bravivio.androidsdk.networking.tasks;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.PostRequestBuilder;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;

public class CreateTransactionTaskZ extends JGGTaskBase<CreateTransactionResult> {

    private final String accessToken;
    private final PurchaseRequest request;

    public CreateTransactionTaskZ(
            String accessToken,
            PurchaseRequest request,
            ResultListener<CreateTransactionResult> callback,
            ResultListener<JGGError> onError
    ){
        super(callback, onError);
        this.accessToken = accessToken;
        this.request = request;
    }

    @Override
    protected CloseableHttpResponse getResponse(CloseableHttpClient httpclient) throws IOException {
        Gson gson = new Gson();
        PostRequestBuilder postRequestBuilder =
                new PostRequestBuilder(
                        JGGPath.createTransactionZApi(),
                        gson.toJson(this.request)
                );
        postRequestBuilder.addAuthToken(this.accessToken);
        HttpPost httpPost = postRequestBuilder.build();
        return httpclient.execute(JGGPath.getApiHost(), httpPost);
    }

    @Override
    protected CreateTransactionResult mapResult(String rawResult) {
        Gson gson = new Gson();
        // Any non-200 reply never reaches this method, because JGGTaskBase turns it into a
        // JGGError instead.
        return gson.fromJson(rawResult, CreateTransactionResult.class);
    }
}
