package com.selravan.game.sdk.osapi;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment of the OSAPI. The caller fills the request fields; paymentId, status and transactionUrl
 * are filled by {@link SelravanApi#createPayment(SelravanPayment)}.
 */
public class SelravanPayment {

    public String callbackUrl;
    public String finishPageUrl;
    public String message;
    /**
     * Starts empty, never null unless the caller replaces it.
     */
    public List<Item> paymentItems = new ArrayList<>();
    public String paymentId;
    /**
     * Stays 0 until createPayment copies the server's value.
     */
    public int status;
    public String transactionUrl;

    public static class Item {
        public String itemId;
        public String itemName;
        public int unitPrice;
        public int quantity;
        public String imageUrl;
        public String description;
    }
}
