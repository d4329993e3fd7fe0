package com.bravivio.androidsdk.floatballwidget.runner;

import android.view.View;
import android.widget.Scroller;

/**
 * Drives a Scroller step by step on the carrier's thread: onMove(lastX, lastY, curX, curY) for
 * every step (the last one at the end position), then onDone once.
 */
public class ScrollRunner implements Runnable {
    private final ICarrier mCarrier;
    private final Scroller mScroller;
    private int mLastX;
    private int mLastY;
    /**
     * This is true from start until onDone, so onDone fires at most once per scroll.
     */
    private boolean mRunning;

    public ScrollRunner(ICarrier carrier) {
        mCarrier = carrier;
        mScroller = new Scroller(carrier.getContext());
    }

    /**
     * Starts a scroll from (startX, startY) by (dx, dy). A scroll still running is dropped
     * without its onDone.
     */
    public void start(int startX, int startY, int dx, int dy, int duration) {
        // A pending step of the earlier scroll is dropped so two step chains never run together.
        mCarrier.removeCallbacks(this);
        mScroller.startScroll(startX, startY, dx, dy, duration);
        // The first onMove reports movement from the start point.
        mLastX = startX;
        mLastY = startY;
        mRunning = true;
        mCarrier.post(this);
    }

    @Override
    public void run() {
        // This is false once the scroller has finished, and run then goes straight to the onDone
        // check.
        if (mScroller.computeScrollOffset()) {
            int curX = mScroller.getCurrX();
            int curY = mScroller.getCurrY();
            mCarrier.onMove(mLastX, mLastY, curX, curY);
            mLastX = curX;
            mLastY = curY;
            // The step that reaches the end (always the first one for duration 0) marks the
            // scroller finished, so onDone follows right after it.
            if (!mScroller.isFinished()) {
                postNextStep();
                return;
            }
        }
        if (mRunning) {
            mRunning = false;
            mCarrier.onDone();
        }
    }

    private void postNextStep() {
        // A View steps once per frame; a plain post would re-run at once and spin until the
        // duration has passed.
        if (mCarrier instanceof View) {
            ((View) mCarrier).postOnAnimation(this);
        } else {
            mCarrier.post(this);
        }
    }
}
