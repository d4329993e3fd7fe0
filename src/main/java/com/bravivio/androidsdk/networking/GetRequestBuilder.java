/*
 * Collects query parameters in order and turns them, with the endpoint, into an HttpGet whose URL
 * carries an encoded query string.
 */
package com.bravivio.androidsdk.networking;

import android.net.Uri;
import android.util.Pair;

import cz.msebera.android.httpclient.client.methods.HttpGet;

import java.util.ArrayList;
import java.util.List;

public class GetRequestBuilder {
    final String endpoint;
    final List<Pair<String, String>> params;

    public GetRequestBuilder(final String endpoint) {
        this.endpoint = endpoint;
        this.params = new ArrayList<>();
    }

    /**
     * Uses the given list as is, so later addParam calls append to the caller's list; a null list
     * makes build fail.
     */
    public GetRequestBuilder(final String endpoint, final List<Pair<String, String>> params) {
        this.endpoint = endpoint;
        this.params = params;
    }

    public void addParam(final String key, final String value) {
        params.add(new Pair<>(key, value));
    }

    /**
     * With no parameters the URL is the endpoint alone, with no trailing slash or question mark.
     */
    public HttpGet build() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(endpoint);
        if (!params.isEmpty()) {
            // Adds "/?" after the endpoint, so "x" with a=1 and b=2 becomes "x/?a=1&b=2"; keys and
            // values are URL-encoded.
            strBuilder.append("/?");
            for (int i = 0; i < params.size(); i++) {
                Pair<String, String> param = params.get(i);
                strBuilder.append(Uri.encode(param.first));
                strBuilder.append("=");
                strBuilder.append(Uri.encode(param.second));
                // The ampersand goes only between pairs, never after the last one.
                if (i < params.size() - 1) {
                    strBuilder.append("&");
                }
            }
        }
        return new HttpGet(strBuilder.toString());
    }
}
