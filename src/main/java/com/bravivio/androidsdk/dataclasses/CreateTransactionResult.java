/*
 * Holds a transaction id and status string, and debugString prints both in single quotes for
 * logging.
 */
package com.bravivio.androidsdk.dataclasses;

public class CreateTransactionResult {
    public String transactionId;
    public String status;

    public String debugString() {
        return "CreateTransactionResult{" +
                "transactionId='" + transactionId + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
