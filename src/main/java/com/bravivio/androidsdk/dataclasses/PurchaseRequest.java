/*
 * Purchase order body. gameId and attributionId are copied from JGGSDK statics when it is built.
 * platform is fixed to "Android", rewardedItem starts as "show", and products starts empty.
 */
package com.bravivio.androidsdk.dataclasses;

import com.bravivio.androidsdk.JGGSDK;

import java.util.ArrayList;
import java.util.List;

public class PurchaseRequest {
    public String gameId;
    public String attributionId;
    public PurchaseRequest() {
        this.gameId = JGGSDK.gameId;
        this.attributionId = JGGSDK.attributionId;
    }

    public String callbackUrl;
    /**
     * Starts as an empty ArrayList, so callers can add items without a null check; debugString
     * prints the list through List.toString, not PaymentItem.debugString.
     */
    public List<PaymentItem> products = new ArrayList<PaymentItem>();
    public final String platform = "Android";
    public String rewardedItem = "show";

    public String debugString() {
        return "PurchaseRequest{" +
                "gameId='" + gameId + '\'' +
                ", attributionId='" + attributionId + '\'' +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", products=" + products +
                ", platform='" + platform + '\'' +
                '}';
    }
}
