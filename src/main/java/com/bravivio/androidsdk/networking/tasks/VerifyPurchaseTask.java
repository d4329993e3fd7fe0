/*
 * Looks up a transaction's status with a GET to the transaction-status path and parses a 200 reply
 * into a TransactionStatus. It sends no access token; the transaction id is the only input, and it
 * is passed as a query parameter.
 */
package com.bravivio.androidsdk.networking.tasks;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.networking.GetRequestBuilder;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;

public class VerifyPurchaseTask extends JGGTaskBase<TransactionStatus> {

    private final String transactionId;

    public VerifyPurchaseTask(
            String transactionId,
            ResultListener<TransactionStatus> callback,
            ResultListener<JGGError> onError
    ){
        super(callback, onError);
        this.transactionId = transactionId;
    }

    @Override
    protected CloseableHttpResponse getResponse(CloseableHttpClient httpclient) throws IOException {

        final GetRequestBuilder getRequest = new GetRequestBuilder(JGGPath.getTransactionStatusApi());
        // The id is added to the builder before build(), so that it is part of the HttpGet that
        // gets executed.
        getRequest.addParam("transactionId", this.transactionId);
        HttpGet request = getRequest.build();
        return httpclient.execute(JGGPath.getApiHost(), request);
    }

    @Override
    protected TransactionStatus mapResult(String rawResult) {
        Gson gson = new Gson();
        return gson.fromJson(rawResult, TransactionStatus.class);
    }
}
