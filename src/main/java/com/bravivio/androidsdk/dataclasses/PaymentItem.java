/*
 * Line item for a purchase: id, name, int unit price, int quantity, image url and description.
 */
package com.bravivio.androidsdk.dataclasses;

public class PaymentItem {
    public String itemId;
    public String itemName;
    public int unitPrice;
    public int quantity;
    public String imageUrl;
    public String description;
    /**
     * The no-argument constructor leaves the strings null and both ints 0.
     */
    public PaymentItem() {}
    /**
     * Assigns each argument as given, with no checks; no total is computed here, so unitPrice
     * times quantity is left to the caller.
     */
    public PaymentItem(String itemId, String itemName, int unitPrice, int quantity, String imageUrl, String description) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.imageUrl = imageUrl;
        this.description = description;
    }

    public String debugString() {
        return "PaymentItem{" +
                "itemId='" + itemId + '\'' +
                ", itemName='" + itemName + '\'' +
                ", unitPrice=" + unitPrice +
                ", quantity=" + quantity +
                ", imageUrl='" + imageUrl + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
