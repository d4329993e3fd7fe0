package com.selravan.game.sdk.oauth;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;

/**
 * Two-legged OAuth 1.0 consumer (HMAC-SHA1) that signs OkHttp requests.
 */
public class OAuthConsumer extends OkHttpOAuthConsumer {

    /**
     * Both values sign every request, and neither is checked here.
     */
    public OAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }
}
