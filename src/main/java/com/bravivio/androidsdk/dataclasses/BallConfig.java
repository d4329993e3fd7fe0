/*
 * Per-platform on/off flags for Android and iOS; debugString prints each flag in quotes.
 */
package com.bravivio.androidsdk.dataclasses;

public class BallConfig {
    public boolean android;
    public boolean ios;

    public String debugString() {
        return "BallConfig{" +
                "android='" + android + '\'' +
                ", ios='" + ios + '\'' +
                '}';
    }

}
