/*
 * Body that pairs a transaction id with a token; debugString quotes both.
 */
package com.bravivio.androidsdk.dataclasses;

public class RewardRequest {
    public String transactionId;
    public String token;

    public String debugString() {
        return "RewardRequest{" +
                "transactionId='" + transactionId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
