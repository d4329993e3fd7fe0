/*
 * Callbacks a runner uses to post or cancel Runnables and to report movement and completion.
 */
package com.bravivio.androidsdk.floatballwidget.runner;

import android.content.Context;

public interface ICarrier {
    Context getContext();
    boolean post(Runnable action);
    boolean removeCallbacks(Runnable action);
    void onDone();
    void onMove(int x, int y, int xRate, int yRate);
}
