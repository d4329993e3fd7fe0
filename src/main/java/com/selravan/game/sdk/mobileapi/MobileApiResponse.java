package com.selravan.game.sdk.mobileapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

/**
 * Shared part of the Mobile API responses, and the code that sends the OAuth-signed requests.
 */
abstract class MobileApiResponse {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Transient, so Gson never reads it from the body: only send sets it, from the HTTP status and
     * the parse.
     */
    transient boolean success;
    String errorMessage;

    /**
     * @return true if the server answered with HTTP 2xx and the body could be parsed.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * @return the error_message of an error body, or the HTTP status ("401 Unauthorized") if there is none.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sends a request to the Mobile API of the current environment and parses the answer.
     *
     * @param path path after the base url, with its query string if any
     * @param body JSON body to POST, or null to GET
     * @param type response class
     * @throws IOException if the request could not be sent or its answer read
     */
    static <T extends MobileApiResponse> T send(String path, JsonObject body, Class<T> type) throws IOException {
        String environment = SelravanSdk.getEnvironment();
        // release uses the bare host, and any other environment becomes a suffix. For example,
        // "dev" gives mobileapi-dev.selravan.example.
        String suffix = "release".equals(environment) ? "" : "-" + environment;
        Request.Builder request = new Request.Builder().url("https://mobileapi" + suffix + ".selravan.example/" + path);
        if (body != null) {
            request.post(RequestBody.create(JSON, SelravanSdk.GsonHelper.toJson(body)));
        }
        // A new client per call: the default one plus an interceptor that OAuth-signs each
        // request.
        OkHttpClient client = SelravanSdk.getDefaultOkHttpClient().build().newBuilder()
                .addInterceptor(new SigningInterceptor(SelravanSdk.newOAuthConsumerInstance()))
                .build();

        try (Response response = client.newCall(request.build()).execute()) {
            T result = null;
            try {
                // An empty body parses to null, just like an unparsable one.
                result = SelravanSdk.GsonHelper.fromJson(response.body().string(), type);
            } catch (JsonParseException e) {
                Log.d("Could not parse the answer of " + path + ": " + e.getMessage());
            }
            boolean parsed = result != null;
            if (!parsed) {
                // Parsing "{}" yields a default instance, so callers always get a non-null result
                // carrying the status.
                result = SelravanSdk.GsonHelper.fromJson("{}", type);
            }
            result.success = response.isSuccessful() && parsed;
            if (!result.success && SelravanUtil.isEmpty(result.errorMessage)) {
                // For example, 401 with "Unauthorized" gives "401 Unauthorized". trim drops the
                // trailing space when the status line has no message.
                result.errorMessage = (response.code() + " " + response.message()).trim();
            }
            return result;
        }
    }
}
