/*
 * Parsed v1/user/st answer; getSt returns null when the body had none.
 */
package com.selravan.game.sdk.mobileapi;

public class MobileApiUserStResponse extends MobileApiResponse {

    private String st;

    public String getSt() {
        return st;
    }
}
