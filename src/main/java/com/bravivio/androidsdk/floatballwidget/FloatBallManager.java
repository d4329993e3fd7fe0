package com.bravivio.androidsdk.floatballwidget;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.bravivio.androidsdk.floatballwidget.floatball.FloatBall;
import com.bravivio.androidsdk.floatballwidget.floatball.FloatBallCfg;
import com.bravivio.androidsdk.floatballwidget.menu.FloatMenu;

/**
 * Owns the ball and menu windows of one activity. init must be called before anything else.
 */
public class FloatBallManager {
    /**
     * There is one manager per process, and init rebinds it to a new activity.
     */
    private static FloatBallManager sInstance;

    public int mScreenWidth;
    public int mScreenHeight;
    /**
     * The ball's top-left corner in screen pixels is kept here so the position survives detach and
     * re-attach.
     */
    public int floatballX;
    public int floatballY;

    private WindowManager mWindowManager;
    private FloatBallCfg mCfg;
    private FloatBall mFloatBall;
    private FloatMenu mFloatMenu;
    private OnFloatBallItemClickListener mListener;
    private boolean mIsShow = false;
    /**
     * This is kept apart from mIsShow, so showFromAttach restores only a ball the game still wants
     * shown.
     */
    private boolean mHiddenFromAttach = false;
    /**
     * showFromAttach passes this on, so a restored ball closes an open menu on its next click.
     */
    private boolean mIsMenuOpen = false;

    public interface OnFloatBallItemClickListener {
        void onClick(View view, int itemType);
    }

    public static synchronized FloatBallManager getInstance() {
        if (sInstance == null) {
            sInstance = new FloatBallManager();
        }
        return sInstance;
    }

    /**
     * Builds the ball and menu for activity. A second call removes the old windows first; the
     * ball then starts hidden until show().
     */
    public void init(Activity activity, FloatBallCfg cfg) {
        // The old windows are removed with the old window manager before it is replaced.
        // mFloatMenu is set whenever mFloatBall is, because init sets both.
        if (mFloatBall != null) {
            mFloatMenu.detachFromWindow(mWindowManager);
            mFloatBall.detachFromWindow(mWindowManager);
        }
        mIsShow = false;
        mHiddenFromAttach = false;
        mIsMenuOpen = false;
        mWindowManager = activity.getWindowManager();
        mCfg = cfg;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        // Example: a 1080-pixel screen and a 120-pixel ball put a right-side ball at x 960. On a
        // 2340-pixel height, y is 1170 - 60 = 1110, vertically centered.
        floatballX = cfg.mGravity == FloatBallCfg.Gravity.RIGHT_CENTER ? mScreenWidth - cfg.mSize : 0;
        floatballY = mScreenHeight / 2 - cfg.mSize / 2;
        mFloatBall = new FloatBall(activity, this, cfg);
        // FloatMenu reads the screen size and ball size in its constructor.
        mFloatMenu = new FloatMenu(activity, this, cfg);
    }

    public void show() {
        mIsShow = true;
        // mIsShow is set first because attachToWindow adds the ball only while isBallVisible() is
        // true.
        mFloatBall.attachToWindow(mWindowManager, false);
    }

    public void hide() {
        mIsShow = false;
        // Clearing the menu flag means a later show starts with the menu closed.
        mIsMenuOpen = false;
        mFloatMenu.detachFromWindow(mWindowManager);
        mFloatBall.detachFromWindow(mWindowManager);
    }

    public boolean isShow() {
        return mIsShow;
    }

    /**
     * True when the ball should be on screen: shown and not taken off by hideFromAttach.
     */
    public boolean isBallVisible() {
        return mIsShow && !mHiddenFromAttach;
    }

    /**
     * Re-adds the ball taken off by hideFromAttach, if it is shown.
     */
    public void showFromAttach() {
        mHiddenFromAttach = false;
        if (mIsShow) {
            // The menu state is passed so a click on the restored ball closes an open menu.
            mFloatBall.attachToWindow(mWindowManager, mIsMenuOpen);
        }
    }

    /**
     * Takes the ball (and with closeMenu the menu) off the window without changing isShow().
     */
    public void hideFromAttach(boolean closeMenu) {
        // This is set before detaching, so a delayed re-add from the menu finds the ball not
        // visible and skips it.
        mHiddenFromAttach = true;
        if (closeMenu) {
            mIsMenuOpen = false;
            mFloatMenu.detachFromWindow(mWindowManager);
        }
        mFloatBall.detachFromWindow(mWindowManager);
    }

    public void showRedPoint(boolean isShow) {
        mFloatBall.showRedPoint(isShow);
    }

    public void setChatItemVisibility(boolean isShow) {
        mFloatMenu.setChatItemVisibility(isShow);
    }

    public void setChatItemRedDot(boolean isShow) {
        mFloatMenu.setChatItemRedDot(isShow);
    }

    public void setNoticeItemRedDot(boolean isShow) {
        mFloatMenu.setNoticeItemRedDot(isShow);
    }

    public void setSupportItemVisibility(boolean isShow) {
        mFloatMenu.setSupportItemVisibility(isShow);
    }

    public void setAccountItemVisibility(boolean isShow) {
        mFloatMenu.setAccountItemVisibility(isShow);
    }

    public void setCreditItemVisibility(boolean isShow) {
        mFloatMenu.setCreditItemVisibility(isShow);
    }

    public void setAPKItemVisibility(boolean isShow) {
        mFloatMenu.setAPKItemVisibility(isShow);
    }

    public void setNoticeItemVisibility(boolean isShow) {
        mFloatMenu.setNoticeItemVisibility(isShow);
    }

    public void setOnFloatBallClickListener(OnFloatBallItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Called by MenuLayout with a FloatMenu.MENU_* type: closes the menu, then tells the listener.
     */
    public void onFloatItemClick(View view, int itemType) {
        // The menu starts closing before the listener runs, so the listener may open other UI.
        closeMenu();
        if (mListener != null) {
            mListener.onClick(view, itemType);
        }
    }

    /**
     * Called by a ball click: adds the menu window, which slides open and re-adds the ball on top.
     */
    public void openMenu() {
        // The flag is set before attaching, so a hide or show from attach during the slide treats
        // the menu as open.
        mIsMenuOpen = true;
        mFloatMenu.attachToWindow(mWindowManager);
    }

    /**
     * Slides the menu shut; when done, FloatMenu.remove() calls reset().
     */
    public void closeMenu() {
        mFloatMenu.closeMenu();
    }

    /**
     * Called once the menu has collapsed: removes the menu window and puts the ball back.
     */
    public void reset() {
        // The ball is removed and added again so it comes back with its menu flag false, and the
        // next click opens the menu. While hidden from attach, the add does nothing.
        mIsMenuOpen = false;
        mFloatMenu.detachFromWindow(mWindowManager);
        mFloatBall.detachFromWindow(mWindowManager);
        mFloatBall.attachToWindow(mWindowManager, false);
    }

    /**
     * This is valid only after init, because mCfg is null before.
     */
    public int getBallSize() {
        return mCfg.mSize;
    }

    public FloatBall getFloatBall() {
        return mFloatBall;
    }
}
