/*
 * Outcome of a purchase: a success flag, the transaction id, a status and a message.
 */
package com.bravivio.androidsdk.dataclasses;

public class PurchaseResult {
    public boolean success;
    public String transactionId;
    public String status;
    public String message;

    public String debugString() {
        return "PurchaseResult{" +
                "success=" + success +
                ", transactionId='" + transactionId + '\'' +
                ", status='" + status + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
