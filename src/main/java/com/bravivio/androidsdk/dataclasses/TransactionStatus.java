/*
 * Status string for one transaction id; debugString quotes both values.
 */
package com.bravivio.androidsdk.dataclasses;

public class TransactionStatus {
    public String transactionId;
    public String status;

    public String debugString() {
        return "TransactionStatus{" +
                "transactionId='" + transactionId + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
