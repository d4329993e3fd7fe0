package com.bravivio.androidsdk.dataclasses;

/**
 * SDK configuration read field by field: ball flags, message counts, link entries, the customer
 * type and the isShow switches.
 */
public class GetSdkConfigsResult {
    public BallConfig showSdkBtn;
    public int chatMessage;
    public MenuItemConfig chatLinks;
    public int noticeMessage;
    public MenuItemConfig noticeLinks;
    public MenuItemConfig apkDownload;
    public int chatSleep;
    public int customerType;
    public MenuItemConfig customerService;
    /**
     * Plain array: concatenating it into a string gives its identity, not its elements.
     */
    public int[] isShow;

    public String debugString() {
        return "Session{" +
                "showSdkBtn='" + showSdkBtn + '\'' +
                ", chatMessage='" + chatMessage + '\'' +
                ", chatLinks='" + chatLinks + '\'' +
                ", apkDownload='" + apkDownload + '\'' +
                ", chatSleep='" + chatSleep + '\'' +
                ", customerType='" + customerType + '\'' +
                ", customerService='" + customerService + '\'' +
                ", isShow='" + isShow + '\'' +
                '}';
    }
}
