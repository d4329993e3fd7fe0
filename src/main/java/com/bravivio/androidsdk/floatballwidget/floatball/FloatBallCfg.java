package com.bravivio.androidsdk.floatballwidget.floatball;

/**
 * Size in pixels, initial red point and chat item state, and the starting side of the ball.
 */
public class FloatBallCfg {
    /**
     * This is the ball's width and height in pixels. The red point size and the on-screen clamp
     * derive from it.
     */
    public int mSize;
    public boolean mIsShowRed;
    public boolean mIsShowChat;
    public Gravity mGravity;

    public FloatBallCfg(int size, boolean isShowRed, boolean isShowChat, Gravity gravity) {
        mSize = size;
        mIsShowRed = isShowRed;
        mIsShowChat = isShowChat;
        mGravity = gravity;
    }

    public enum Gravity {
        LEFT_CENTER,
        RIGHT_CENTER
    }
}
