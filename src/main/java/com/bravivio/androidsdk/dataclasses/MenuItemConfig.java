/*
 * Settings for one menu entry: a url, an inApp flag and a customer type number; debugString quotes
 * all three.
 */
package com.bravivio.androidsdk.dataclasses;

public class MenuItemConfig {
    public String url;
    public boolean inApp;
    public int customerType;

    public String debugString() {
        return "MenuItemConfig{" +
                "url='" + url + '\'' +
                ", inApp='" + inApp + '\'' +
                ", customerType='" + customerType + '\'' +
                '}';
    }
}
