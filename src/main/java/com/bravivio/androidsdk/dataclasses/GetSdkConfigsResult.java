/*
 * Holds the SDK configuration: nested MenuItemConfig and BallConfig objects, several int settings
 * and an isShow int array. debugString prints any nested config through its own debugString, and
 * prints a null one as null. isShow is printed with Arrays.toString, so a null array shows as null
 * and {1, 0} shows as [1, 0].
 */
package com.bravivio.androidsdk.dataclasses;

import java.util.Arrays;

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
     * Plain int array with no fixed length; only its printed form depends on Arrays.toString.
     */
    public int[] isShow;

    public String debugString() {
        return "GetSdkConfigsResult{" +
                "showSdkBtn='" + (showSdkBtn == null ? null : showSdkBtn.debugString()) + '\'' +
                ", chatMessage='" + chatMessage + '\'' +
                ", chatLinks='" + (chatLinks == null ? null : chatLinks.debugString()) + '\'' +
                ", apkDownload='" + (apkDownload == null ? null : apkDownload.debugString()) + '\'' +
                ", chatSleep='" + chatSleep + '\'' +
                ", customerType='" + customerType + '\'' +
                ", customerService='" + (customerService == null ? null : customerService.debugString()) + '\'' +
                ", isShow='" + Arrays.toString(isShow) + '\'' +
                '}';
    }
}
