/*
 * Confirms a reward transaction by POSTing a JSON RewardRequest built from the transaction id,
 * with the access token attached, and parses the reply into a PurchaseResult. JGGTaskBase drives
 * it: getResponse runs in the background, and mapResult runs only when the status code is 200.
 */
package com.bravivio.androidsdk.networking.tasks;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;
import com.bravivio.androidsdk.dataclasses.RewardRequest;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.PostRequestBuilder;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.bravivio.androidsdk.networking.utilities.Hash;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;

public class ConfirmRewardTransactionTask extends JGGTaskBase<PurchaseResult> {

    private final String accessToken;
    private final String transactionId;
    /**
     * One request object per task, filled in by getResponse just before it is serialised, so its
     * fields are unset until the task runs.
     */
    private final RewardRequest request = new RewardRequest();

    public ConfirmRewardTransactionTask(
            String accessToken,
            String transactionId,
            ResultListener<PurchaseResult> callback,
            ResultListener<JGGError> onError
    ){
        super(callback, onError);
        this.accessToken = accessToken;
        this.transactionId = transactionId;
    }

    @Override
    protected CloseableHttpResponse getResponse(CloseableHttpClient httpclient) throws IOException {
        Gson gson = new Gson();
        request.transactionId = this.transactionId;
        // The token is not supplied by the caller; it is computed from the transaction id with a
        // fixed suffix appended and passed through Hash.md5, so both request fields depend only on
        // transactionId.
        request.token = Hash.md5(this.transactionId + "jggsdk");
        PostRequestBuilder postRequestBuilder =
                new PostRequestBuilder(JGGPath.confirmRewardTransaction(), gson.toJson(request));
        postRequestBuilder.addAuthToken(this.accessToken);
        HttpPost httpPost = postRequestBuilder.build();
        return httpclient.execute(JGGPath.getApiHost(), httpPost);
    }

    @Override
    protected PurchaseResult mapResult(String rawResult) {
        Gson gson = new Gson();
        return gson.fromJson(rawResult, PurchaseResult.class);
    }
}
