/*
 * Builds an HttpPost whose body is a JSON object encoded as UTF-8, with an optional Authorization
 * header.
 */
package com.bravivio.androidsdk.networking;

import android.util.Log;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestBuilder {
    private final String endpoint;
    private final JSONObject json;
    private String authToken;

    public PostRequestBuilder(final String endpoint, final JSONObject json) {
        this.endpoint = endpoint;
        this.json = json;
    }

    /**
     * Text that is not valid JSON yields an empty object, so the body becomes {}.
     */
    public PostRequestBuilder(final String endpoint, final String json) {
        this.endpoint = endpoint;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        this.json = jsonObject;
    }

    public void addAuthToken(final String authToken) {
        this.authToken = authToken;
    }

    public HttpPost build() {
        HttpPost httpPost = new HttpPost(endpoint);
        // The token is sent exactly as given, with no scheme prefix added; a null or empty token
        // sends no header.
        if (authToken != null && !authToken.isEmpty()) {
            httpPost.addHeader("Authorization", authToken);
        }
        try {
            // If encoding fails the error is logged and the request is returned without a body.
            httpPost.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            Log.e("PostRequestBuilder", e.getMessage(), e);
        }
        return httpPost;
    }
}
