package com.selravan.game.sdk.oauth;

import oauth.signpost.signature.AuthorizationHeaderSigningStrategy;

/**
 * Writes the OAuth parameters and the signature into the Authorization header.
 */
public class SigningStrategy extends AuthorizationHeaderSigningStrategy {
}
