package com.selravan.game.sdk.osapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.exception.SelravanSdkNotInitializedException;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

/**
 * Calls to the OSAPI (OAuth-signed, on behalf of the logged in user).
 */
public final class SelravanApi {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Null until initialize runs, and createPayment checks it before each call. A second
     * initialize replaces it with a client holding a new consumer.
     */
    private static OkHttpClient _httpClient;

    private SelravanApi() {
    }

    /**
     * Prepares the signing http client of the OSAPI calls. Called by SelravanSdk.initialize once the
     * consumer key and secret are known; does no network I/O.
     */
    public static void initialize() {
        SelravanApi._httpClient = SelravanSdk.getDefaultOkHttpClient().build().newBuilder()
                .addInterceptor(new SigningInterceptor(SelravanSdk.newOAuthConsumerInstance()))
                .build();
    }

    /**
     * Creates the payment for the logged in user.
     *
     * @param payment callbackUrl, finishPageUrl, message and paymentItems of the payment
     * @return the same payment, with paymentId, status and transactionUrl filled
     * @throws IOException if the request fails or the server refuses it (message: its error_message)
     */
    public static SelravanPayment createPayment(SelravanPayment payment) throws IOException {
        if (SelravanApi._httpClient == null)
            throw new SelravanSdkNotInitializedException();

        HttpUrl url = HttpUrl.get(SelravanSdk.getOsapiEndpointConfig().getOsapiBaseUrl() + "payment/@me/@self/@app")
                .newBuilder()
                .addQueryParameter("xoauth_requestor_id", SelravanUserInfo.getUserId())
                .build();
        JsonObject body = new JsonObject();
        body.addProperty("callback_url", payment.callbackUrl);
        body.addProperty("finish_page_url", payment.finishPageUrl);
        body.addProperty("message", payment.message);
        // Items are serialized through GsonHelper, so its rules decide the item keys. The other
        // keys are written here in snake_case.
        body.add("payment_items", SelravanSdk.GsonHelper.toJsonTree(payment.paymentItems));
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, SelravanSdk.GsonHelper.toJson(body)))
                .build();

        try (Response response = SelravanApi._httpClient.newCall(request).execute()) {
            PaymentResponse result = null;
            try {
                // A non-JSON error page raises JsonParseException, which is logged and then
                // handled like a missing body.
                result = SelravanSdk.GsonHelper.fromJson(response.body().string(), PaymentResponse.class);
            } catch (JsonParseException e) {
                Log.d("Could not parse the payment answer: " + e.getMessage());
            }
            // A 2xx answer without an entry still fails. The message is the server's errorMessage
            // if present, otherwise e.g. "500 Internal Server Error".
            if (!response.isSuccessful() || result == null || result.entry == null) {
                throw new IOException(result != null && !SelravanUtil.isEmpty(result.errorMessage)
                        ? result.errorMessage
                        : (response.code() + " " + response.message()).trim());
            }
            // The caller's instance is changed in place and returned. Only these three fields are
            // overwritten.
            payment.paymentId = result.entry.paymentId;
            payment.status = result.entry.status;
            payment.transactionUrl = result.entry.transactionUrl;
            return payment;
        }
    }

    /**
     * The answer holds the created payment under entry, or an errorMessage.
     */
    private static class PaymentResponse {
        SelravanPayment entry;
        String errorMessage;
    }
}
