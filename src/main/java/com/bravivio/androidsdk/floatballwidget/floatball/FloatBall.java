/*
 * A floating window view that the user drags or clicks. FloatBallManager holds the ball position
 * and the screen size. The ball reads the position when added and writes it while dragging, so the
 * position survives detaching and re-adding. onTouchEvent tells a drag from a click using the
 * system touch slop, and a release without a drag fires the click listener, which opens or closes
 * the menu according to mIsMenuOpen. Guards on isAdded make repeated attach or detach calls do
 * nothing.
 */
package com.bravivio.androidsdk.floatballwidget.floatball;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravivio.androidsdk.R;
import com.bravivio.androidsdk.floatballwidget.FloatBallManager;
import com.bravivio.androidsdk.floatballwidget.FloatBallUtil;

/**
 * The ball window: the logo with a red point in its top-right corner. Dragging moves it within
 * the screen; a click opens the menu, or closes it while the menu is open.
 */
public class FloatBall extends FrameLayout {
    private final FloatBallManager mManager;
    private final int mSize;
    /**
     * Distance in pixels the finger must move before a touch counts as a drag.
     */
    private final int mTouchSlop;
    /**
     * One params object is reused for every add and every position update.
     */
    private final WindowManager.LayoutParams mLayoutParams;
    private final View mRedPoint;
    private WindowManager mWindowManager;
    private boolean isAdded = false;
    /**
     * This flag is set only when the ball is added, and it decides whether a click closes or opens
     * the menu.
     */
    private boolean mIsMenuOpen = false;
    private boolean mIsDragging = false;
    /**
     * Raw screen position of the finger at ACTION_DOWN. Each move is measured from here, not from
     * the previous move, so int truncation does not add up.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Ball position at ACTION_DOWN, to which the finger's offset is added.
     */
    private int mDownBallX;
    private int mDownBallY;

    public FloatBall(Context context, FloatBallManager manager, FloatBallCfg cfg) {
        super(context);
        mManager = manager;
        mSize = cfg.mSize;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLayoutParams = FloatBallUtil.getLayoutParams(context);
        mLayoutParams.width = mSize;
        mLayoutParams.height = mSize;

        ImageView logo = new ImageView(context);
        logo.setImageResource(R.drawable.widget_float_button_logo);
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(logo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mRedPoint = new View(context);
        mRedPoint.setBackgroundColor(Color.RED);
        // The red point is a square a quarter of the ball's size, e.g. 30x30 for a 120-pixel ball.
        addView(mRedPoint, new LayoutParams(mSize / 4, mSize / 4, Gravity.TOP | Gravity.RIGHT));
        showRedPoint(cfg.mIsShowRed);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsMenuOpen) {
                    mManager.closeMenu();
                } else {
                    mManager.openMenu();
                }
            }
        });
    }

    public void showRedPoint(boolean isShow) {
        mRedPoint.setVisibility(isShow ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, so they stay steady while the window moves
        // under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDownBallX = mManager.floatballX;
                mDownBallY = mManager.floatballY;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The ball stays put while the menu is open, since the menu is laid out around it.
                if (!mIsDragging && !mIsMenuOpen
                        && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
                    // Once set, the drag lasts until UP or CANCEL, even if the finger returns
                    // inside the slop.
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    // e.g. finger down at (300,400) with the ball at (0,500), finger now at
                    // (340,380), gives moveTo(40,480).
                    moveTo(mDownBallX + (int) (x - mDownX), mDownBallY + (int) (y - mDownY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mIsDragging) {
                    // This view consumes every event, so the click listener fires only through
                    // this call.
                    performClick();
                }
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving.
        return true;
    }

    private void moveTo(int x, int y) {
        // Clamps the ball inside the screen, e.g. width 1080 and size 120 turn x of -20 into 0 and
        // x of 1000 into 960.
        x = Math.max(0, Math.min(x, mManager.mScreenWidth - mSize));
        y = Math.max(0, Math.min(y, mManager.mScreenHeight - mSize));
        // The position is stored in the manager even when the ball is not added, so the next
        // attach uses it.
        mManager.floatballX = x;
        mManager.floatballY = y;
        // The window is updated only while added, because mWindowManager is set on the first
        // attach.
        if (isAdded) {
            mLayoutParams.x = x;
            mLayoutParams.y = y;
            mWindowManager.updateViewLayout(this, mLayoutParams);
        }
    }

    /**
     * Adds the ball at the manager's position unless already added. isMenuOpen (only taken when
     * adding) makes the next click close the menu instead of opening it.
     */
    public void attachToWindow(WindowManager windowManager, boolean isMenuOpen) {
        // FloatMenu re-adds the ball a little after opening; the ball may have been hidden since.
        if (isAdded || !mManager.isBallVisible()) {
            return;
        }
        // Taken only when adding, so a call on an already added ball leaves the click behaviour
        // unchanged.
        mIsMenuOpen = isMenuOpen;
        mLayoutParams.x = mManager.floatballX;
        mLayoutParams.y = mManager.floatballY;
        // If addView throws, isAdded stays false and a later attach tries again.
        windowManager.addView(this, mLayoutParams);
        mWindowManager = windowManager;
        isAdded = true;
    }

    public void detachFromWindow(WindowManager windowManager) {
        if (!isAdded) {
            return;
        }
        // Removes the view synchronously, so the ball can be re-added right away, as reset() does.
        windowManager.removeViewImmediate(this);
        isAdded = false;
    }
}
