/*
 * Hosts the float ball's pop-out menu in its own overlay window: a screen-wide frame holding a
 * MenuLayout panel and a ball-sized icon. attachToWindow places the window on the ball's row and
 * picks a side from the ball's x through computeMenuLayout. refreshPathMenu then sets gravities
 * and the arc, and toggle starts the expand animation before the view is added. toggle holds
 * MenuLayout.switchState back until the window has been laid out, and when a collapse finishes
 * MenuLayout calls remove on this class. Touches that end while the menu is open close it, and the
 * back key asks the manager to close it.
 */
package com.bravivio.androidsdk.floatballwidget.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravivio.androidsdk.R;
import com.bravivio.androidsdk.floatballwidget.FloatBallManager;
import com.bravivio.androidsdk.floatballwidget.FloatBallUtil;
import com.bravivio.androidsdk.floatballwidget.floatball.FloatBallCfg;

public class FloatMenu extends FrameLayout
{
    /**
     * Item codes that MenuLayout's click listeners hand to FloatBallManager.onFloatItemClick, one
     * per menu entry.
     */
    public static final int MENU_APK = 11;
    public static final int MENU_CHAT = 12;
    public static final int MENU_ACCOUNT = 14;
    public static final int MENU_CREDIT = 13;
    public static final int MENU_SUPPORT = 15;
    public static final int MENU_NOTICE = 16;

    /**
     * Side codes returned by computeMenuLayout; refreshPathMenu and MenuLayout.computeCenterXY
     * switch on them, and any other value leaves gravity, arc and centre unchanged.
     */
    public final static int LEFT_CENTER = 1;
    public final static int CENTER = 2;
    public final static int RIGHT_CENTER = 3;
    private FloatBallManager floatBallManager;
    private FloatBallCfg ballCfg;
    private WindowManager.LayoutParams mLayoutParams;
    private MenuLayout mMenuLayout;

    /**
     * Window width, fixed to the screen width read at construction; computeMenuLayout subtracts it
     * from the screen width it reads at that moment.
     */
    private int mSize;
    private ImageView mIconView;
    private int mPosition;
    /**
     * Animation length in milliseconds for opening and closing, and also the delay before
     * attachToWindow re-adds the ball.
     */
    private int mDuration = 250;
    private int mBallSize;
    /**
     * Guards attachToWindow and detachFromWindow, so the view is added to and removed from the
     * window manager at most once per open and close.
     */
    private boolean isAdded = false;
    /**
     * Read only in init, before the key listener is set, so changing it afterwards affects neither
     * the listener nor focus.
     */
    private boolean mListenBackEvent = true; //是否处理返回键

    public FloatMenu(Context context, FloatBallManager float_ball_manager, FloatBallCfg ball_cfg)
    {
        super(context);
        floatBallManager = float_ball_manager;
        ballCfg = ball_cfg;
        mSize = floatBallManager.mScreenWidth;
        init(context);
    }

    private void initLayoutParams(Context context)
    {
        // The params come from the shared utility, and init then overrides their height and width.
        mLayoutParams = FloatBallUtil.getLayoutParams(context, mListenBackEvent);
    }

    public void removeViewTreeObserver(ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        // removeOnGlobalLayoutListener exists only from API 16, so older devices use the earlier
        // name of the same call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
        else
        {
            getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        int action = event.getAction();
        // A finished, cancelled or outside touch collapses an open menu. The isExpanded check
        // matters because toggle with a positive duration would otherwise open a closed menu.
        if ((action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL ||
                action == MotionEvent.ACTION_OUTSIDE) &&
                mMenuLayout.isExpanded())
        {
            toggle(mDuration);
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }

    public void attachToWindow(final WindowManager windowManager)
    {
        if (isAdded)
        {
            return;
        }
        // computeMenuLayout overwrites these provisional coordinates on the next line; it reads
        // the ball position from the manager itself.
        mLayoutParams.x = floatBallManager.floatballX;
        mLayoutParams.y = floatBallManager.floatballY - mSize / 2;
        mPosition = computeMenuLayout(mLayoutParams);
        refreshPathMenu(mPosition);
        // Called before addView, so getWidth is still 0 and toggle postpones the expand until the
        // first layout pass.
        toggle(mDuration);
        windowManager.addView(this, mLayoutParams);
        // Once the opening animation has run, the ball is removed and added again, so its window
        // is added after the menu's window.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                floatBallManager.getFloatBall().detachFromWindow(windowManager);
                floatBallManager.getFloatBall().attachToWindow(windowManager, true);
            }
        }, mDuration);
        isAdded = true;
    }

    public void detachFromWindow(WindowManager windowManager)
    {
        if (!isAdded)
        {
            return;
        }
        // With duration 0 an open menu collapses at once, while a closed one is left alone because
        // toggle returns early.
        toggle(0);
        mMenuLayout.setVisibility(View.GONE);
        // Windows with an Activity context are removed synchronously; all others go through the
        // regular removeView.
        if (getContext() instanceof Activity)
        {
            windowManager.removeViewImmediate(this);
        }
        else
        {
            windowManager.removeView(this);
        }
        isAdded = false;
    }

    private void addMenuLayout(Context context)
    {
        mMenuLayout = new MenuLayout(context, floatBallManager, ballCfg);
        // FILL_PARENT is the older name for MATCH_PARENT. The panel stays INVISIBLE until toggle
        // shows it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mMenuLayout, layoutParams);
        mMenuLayout.setVisibility(INVISIBLE);
    }

    private void addControlLayout(Context context)
    {
        mIconView = new ImageView(context);
        mIconView.setImageDrawable(getResources().getDrawable(R.drawable.widget_float_button_logo));
        // The icon is sized to the ball, and refreshPathMenu later sets its gravity to match the
        // menu side.
        LayoutParams layoutParams = new LayoutParams(mBallSize, mBallSize);
        addView(mIconView, layoutParams);
    }

    private void init(final Context context)
    {
        initLayoutParams(context);
        mBallSize = floatBallManager.getBallSize();
        // The window is as tall as the configured ball size and as wide as the screen;
        // computeMenuLayout centres it vertically on the ball.
        mLayoutParams.height = ballCfg.mSize;
        mLayoutParams.width = mSize;
        addMenuLayout(context);
        addControlLayout(context);
        if (mListenBackEvent)
        {
            // A View receives key events only while it has focus, which is why
            // focusable-in-touch-mode is set below. A back-key press asks the manager to close the
            // menu rather than toggling it here.
            this.setOnKeyListener(new OnKeyListener()
            {
                @Override public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            floatBallManager.closeMenu();
                            return true;
                        }
                    }
                    return false;
                }
            });
            this.setFocusableInTouchMode(true);
        }
    }

    /**
     * Each item setter forwards to MenuLayout, which applies the change to both side panels.
     */
    public void setChatItemVisibility(boolean isShow)
    {
        mMenuLayout.setChatItemVisibility(isShow);
    }

    public void setChatItemRedDot(boolean isShow)
    {
        mMenuLayout.setChatItemRedDot(isShow);
    }

    public void setSupportItemVisibility(boolean isShow)
    {
        mMenuLayout.setSupportItemVisibility(isShow);
    }

    public void setAccountItemVisibility(boolean isShow)
    {
        mMenuLayout.setAccountItemVisibility(isShow);
    }

    public void setCreditItemVisibility(boolean isShow)
    {
        mMenuLayout.setCreditItemVisibility(isShow);
    }

    public void setAPKItemVisibility(boolean isShow)
    {
        mMenuLayout.setAPKItemVisibility(isShow);
    }

    public void setNoticeItemVisibility(boolean isShow)
    {
        mMenuLayout.setNoticeItemVisibility(isShow);
    }

    public void setNoticeItemRedDot(boolean isShow)
    {
        mMenuLayout.setNoticeItemRedDot(isShow);
    }

    /**
     * Only an open menu is toggled, since toggle with a positive duration on a closed menu would
     * open it.
     */
    public void closeMenu()
    {
        if (mMenuLayout.isExpanded())
        {
            toggle(mDuration);
        }
    }

    /**
     * Called by MenuLayout.onDone after a collapse animation ends; it resets the manager and
     * forces the panel's flag to closed.
     */
    public void remove()
    {
        floatBallManager.reset();
        mMenuLayout.setExpand(false);
    }

    private void toggle(final int duration)
    {
        // A zero or negative duration can only collapse: a closed menu is never opened without
        // animation.
        if (!mMenuLayout.isExpanded() && duration <= 0)
        {
            return;
        }
        mMenuLayout.setVisibility(View.VISIBLE);
        // Before the window's first layout its width is 0, so switchState waits for a global
        // layout callback. The listener removes itself so that it fires only once.
        if (this.getWidth() == 0)
        {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            mMenuLayout.switchState(mPosition, duration);
                            removeViewTreeObserver(this);
                        }
                    });
        }
        else
        {
            mMenuLayout.switchState(mPosition, duration);
        }
    }

    public void refreshPathMenu(int position)
    {
        // Both children live in this FrameLayout, so their params are FrameLayout.LayoutParams and
        // the casts hold.
        LayoutParams item_params = (LayoutParams) mMenuLayout.getLayoutParams();
        LayoutParams main_params = (LayoutParams) mIconView.getLayoutParams();
        switch (position)
        {
            case LEFT_CENTER:
                main_params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                item_params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                // Arcs are given in degrees. MenuLayout.isLeft treats a start angle of 270 or 0 as
                // the left side, so LEFT_CENTER and CENTER both slide in from the left, and only
                // RIGHT_CENTER's 90 takes the right-side path.
                mMenuLayout.setArc(270, 450, position);
                break;
            case CENTER:
                main_params.gravity = Gravity.CENTER;
                item_params.gravity = Gravity.CENTER;
                mMenuLayout.setArc(0, 360, position);
                break;
            case RIGHT_CENTER:
                main_params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                item_params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                mMenuLayout.setArc(90, 270, position);
                break;
            default:
                break;
        }
        mIconView.setLayoutParams(main_params);
        mMenuLayout.setLayoutParams(item_params);
    }

    /**
     * Splits the screen into thirds by the ball's x. For example, with a width of 1080, x ≤ 360 is
     * left and x ≥ 720 is right. The middle third reports CENTER. The window is centred on the ball
     * vertically, and kept on the screen horizontally.
     */
    public int computeMenuLayout(WindowManager.LayoutParams layoutParams)
    {
        int placeWidth = mBallSize / 2;
        int mWidth = floatBallManager.mScreenWidth;
        // y is floatballY plus half the ball size, and each branch subtracts half the window
        // height to centre the window on that point. Example: floatballY 500, ball 120 and window
        // height 200 give 500 + 60 - 100 = 460.
        int y = floatBallManager.floatballY + placeWidth;
        int position;
        int x;
        // Because mSize is the screen width taken at construction, x comes out as 0 in all three
        // branches unless the screen width has changed since then.
        if (floatBallManager.floatballX <= mWidth / 3)
        {
            position = LEFT_CENTER;
            x = 0;
            y = y - ballCfg.mSize / 2;
        }
        else if (floatBallManager.floatballX >= mWidth * 2 / 3)
        {
            x = mWidth - mSize;
            position = RIGHT_CENTER;
            y = y - ballCfg.mSize / 2;
        }
        else
        {
            x = mWidth - mSize;
            position = CENTER;
            y = y - ballCfg.mSize / 2;
        }
        layoutParams.x = x;
        layoutParams.y = y;
        return position;
    }
}
