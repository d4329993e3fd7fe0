/*
 * Draws and animates the menu panel that slides in from the screen edge nearest the ball. Two
 * inflated panels, one per side, hold the same items, and computeChildFrame shows only the current
 * side's panel and places it from an x offset. FloatMenu sets the side through setArc and calls
 * switchState, which flips the expanded flag and starts a ScrollRunner. Each onMove lays the panel
 * out at the runner's current x while isMoving blocks normal layout, and onDone hands a finished
 * collapse back to FloatMenu.remove. Chat visibility and both red dots are stored with SPUtils and
 * restored at construction.
 */
package com.bravivio.androidsdk.floatballwidget.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravivio.androidsdk.R;
import com.bravivio.androidsdk.floatballwidget.FloatBallManager;
import com.bravivio.androidsdk.floatballwidget.floatball.FloatBallCfg;
import com.bravivio.androidsdk.floatballwidget.runner.ICarrier;
import com.bravivio.androidsdk.floatballwidget.runner.ScrollRunner;
import com.bravivio.androidsdk.floatballwidget.utils.SPUtils;

public class MenuLayout extends ViewGroup implements ICarrier
{
    /**
     * Slide distance, re-measured from the left panel's width on every switchState.
     */
    private int mRadius;
    /**
     * Arc bounds set by setArc; mFromDegrees alone decides the side, through isLeft.
     */
    private float mFromDegrees;
    private float mToDegrees;
    private ScrollRunner mRunner;
    private boolean mExpanded = false;

    /**
     * True while the runner animates. onLayout and requestLayout are skipped during that time, so
     * layout passes cannot move the panel away from the animated x.
     */
    private boolean isMoving = false;
    private int position = FloatMenu.LEFT_CENTER;
    private int centerX = 0;
    private int centerY = 0;
    private int screenWidth;
    private int screenHeight;
    private FloatBallCfg floatBallCfg;
    private FloatBallManager mFloatBallManager;

    private View floatLeftView;
    private View floatRightView;

    /**
     * Keys under which SPUtils stores the red-dot and chat states.
     */
    public static final String SP_IS_SHOW_CHAT_RED = "isShowChatRed";
    public static final String SP_IS_SHOW_NOTICE_RED = "isShowNoticeRed";
    private static final String SP_IS_SHOW_CHAT = "isShowChat";

    /**
     * Every listed side sets centerY to half the screen height, where the panel is centred
     * vertically; an unknown side keeps the previous values.
     */
    public void computeCenterXY(int position)
    {
        switch (position)
        {
            case FloatMenu.LEFT_CENTER:
                centerX = 0;
                centerY = screenHeight / 2;
                break;
            case FloatMenu.CENTER:
                centerX = screenWidth / 2;
                centerY = screenHeight / 2;
                break;
            case FloatMenu.RIGHT_CENTER:
                centerX = screenWidth;
                centerY = screenHeight / 2;
                break;
            default:
                break;
        }
    }

    public MenuLayout(Context context, FloatBallManager float_ball_manager, FloatBallCfg ball_cfg)
    {
        this(context, float_ball_manager, ball_cfg, null);
    }

    /**
     * Both panels get the same listener for each item, so a tap reports the same MENU_ code
     * whichever side is showing.
     */
    private void setItemClickAction()
    {

        floatLeftView.findViewById(R.id.apk_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_APK));
        floatRightView.findViewById(R.id.apk_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_APK));

        floatLeftView.findViewById(R.id.chat_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_CHAT));
        floatRightView.findViewById(R.id.chat_item)
                .setOnClickListener(v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_CHAT));
        // The configuration's mIsShowChat is passed as the default value for the stored chat
        // choice.
        boolean isShowChat = (boolean) SPUtils.get(getContext(), SP_IS_SHOW_CHAT, floatBallCfg.mIsShowChat);
        int chatVisibility = isShowChat ? VISIBLE:GONE;
        floatLeftView.findViewById(R.id.chat_item)
                .setVisibility(chatVisibility);
        floatRightView.findViewById(R.id.chat_item)
                .setVisibility(chatVisibility);
        // The chat red dot also defaults to mIsShowChat, and setChatItemRedDot then writes the
        // value back to storage.
        boolean chatRedDotVisibility = (boolean) SPUtils.get(getContext(), SP_IS_SHOW_CHAT_RED, floatBallCfg.mIsShowChat);
        setChatItemRedDot(chatRedDotVisibility);

        floatLeftView.findViewById(R.id.credit_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_CREDIT));
        floatRightView.findViewById(R.id.credit_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_CREDIT));

        floatLeftView.findViewById(R.id.account_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_ACCOUNT));
        floatRightView.findViewById(R.id.account_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_ACCOUNT));
        floatLeftView.findViewById(R.id.support_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_SUPPORT));
        floatRightView.findViewById(R.id.support_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_SUPPORT));


        // The notice red dot defaults to false.
        boolean noticeRedDotVisibility = (boolean) SPUtils.get(getContext(), SP_IS_SHOW_NOTICE_RED, false);
        setNoticeItemRedDot(noticeRedDotVisibility);
        floatLeftView.findViewById(R.id.notice_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_NOTICE));
        floatRightView.findViewById(R.id.notice_item)
                .setOnClickListener(
                        v -> mFloatBallManager.onFloatItemClick(v, FloatMenu.MENU_NOTICE));
    }

    /**
     * On the left side the right-hand panel is shown with its right edge at dx: dx 0 hides it past
     * the left edge, and dx equal to its width puts it at 0. On the right side the left-hand panel
     * starts at screenWidth - width + dx, so dx 0 is flush with the right edge. Height is halved
     * and then doubled around centerY, so an odd height of 101 gives a 100-pixel frame.
     */
    private Rect computeChildFrame(final int centerX, final int centerY, final int dx)
    {
        int height;
        int width;
        int childLeft;
        int childTop;
        if (isLeft())
        {
            floatRightView.setVisibility(VISIBLE);
            floatLeftView.setVisibility(GONE);
            width = floatRightView.getMeasuredWidth();
            height = floatRightView.getMeasuredHeight() / 2;
            childLeft = dx - width;
            childTop = centerY - height;
            return new Rect(childLeft, childTop, childLeft + width, childTop + 2 * height);
        }
        else
        {
            floatRightView.setVisibility(GONE);
            floatLeftView.setVisibility(VISIBLE);
            width = floatLeftView.getMeasuredWidth();
            height = floatLeftView.getMeasuredHeight() / 2;
            childLeft = screenWidth - width + dx;
            childTop = centerY - height;
            return new Rect(childLeft, childTop, childLeft + width, childTop + 2 * height);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            // measure(0, 0) passes an UNSPECIFIED spec, so each panel takes its natural
            // wrap-content size.
            getChildAt(i).measure(0, 0);
        }
        // The layout claims the full screen size whatever FloatMenu offers. With the
        // centre-vertical gravity FloatMenu sets, its middle, where the panel sits, lands on the
        // middle of the ball-high window.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (isMoving)
        {
            return;
        }
        computeCenterXY(position);
        int dx = 0;
        // When collapsed, dx is 0 on the left and the screen width on the right, and both put the
        // panel off-screen. When expanded, dx is the left panel's width on the left and 0 on the
        // right, which place the panel at the edge (on the left, exactly so when both panels are
        // equally wide).
        if (isLeft())
        {
            dx = 0;
        }
        else
        {
            dx = mFloatBallManager.mScreenWidth;
        }
        if (isExpanded())
        {
            dx = isLeft() ? floatLeftView.getMeasuredWidth() : 0;
        }
        layoutItem(dx);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
        // Drawing order follows the side: added order on the left, reversed on the right.
        // layoutItem uses the same mapping to choose which child to lay out.
        if (isLeft())
        {
            return i;
        }
        else
        {
            return childCount - i - 1;
        }
    }

    private boolean isLeft()
    {
        // These are integer quotients of the start angle: 270 gives 3 and 0 gives 0, both left,
        // while 90 gives 1, so RIGHT_CENTER alone takes the right-hand path.
        return (int) (mFromDegrees / 90) == 0 || (int) (mFromDegrees / 90) == 3;
    }

    private void layoutItem(int dx)
    {
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            // Every child gets the same frame, because computeChildFrame depends only on the side
            // and dx; that call also switches which panel is visible.
            int index = getChildDrawingOrder(count, i);
            Rect frame = computeChildFrame(centerX, centerY, dx);
            getChildAt(index).layout(frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    @Override
    public void requestLayout()
    {
        // Suppressed during animation, so visibility changes made in computeChildFrame do not
        // trigger a layout that would reset the panel to its onLayout position.
        if (!isMoving)
        {
            super.requestLayout();
        }
    }

    public MenuLayout(Context context, final FloatBallManager float_ball_manager, FloatBallCfg ball_cfg, AttributeSet attrs)
    {
        super(context, attrs);
        mFloatBallManager = float_ball_manager;
        floatBallCfg = ball_cfg;
        screenWidth = mFloatBallManager.mScreenWidth;
        screenHeight = mFloatBallManager.mScreenHeight;

        // The runner calls back into onMove and onDone on this object.
        mRunner = new ScrollRunner(this);
        // Must be enabled for getChildDrawingOrder to be consulted.
        setChildrenDrawingOrderEnabled(true);
        // Each panel is inflated without attaching and then added with wrap-content params. Both
        // exist from the start, and only visibility picks between them.
        floatLeftView = LayoutInflater.from(context).inflate(R.layout.view_float_left, this, false);
        addView(floatLeftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        floatRightView = LayoutInflater.from(context).inflate(R.layout.view_float_right, this, false);
        addView(floatRightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setItemClickAction();
    }

    public void setChatItemVisibility(boolean isShow)
    {
        int chatVisibility = isShow ? VISIBLE:GONE;
        floatLeftView.findViewById(R.id.chat_item).setVisibility(chatVisibility);
        floatRightView.findViewById(R.id.chat_item).setVisibility(chatVisibility);
        // Chat visibility is stored, so setItemClickAction restores it on the next construction;
        // the support, account, credit, APK and notice setters store nothing.
        SPUtils.put(getContext(), SP_IS_SHOW_CHAT, isShow);
    }

    public void setChatItemRedDot(boolean isShow)
    {
        int redVisibility = isShow ? VISIBLE:GONE;
        floatLeftView.findViewById(R.id.chat_red_dot).setVisibility(redVisibility);
        floatRightView.findViewById(R.id.chat_red_dot).setVisibility(redVisibility);
        SPUtils.put(getContext(), SP_IS_SHOW_CHAT_RED, isShow);
    }

    public void setSupportItemVisibility(boolean isShow)
    {
        int visibility = isShow ? VISIBLE:GONE;
        floatLeftView.findViewById(R.id.support_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.support_item).setVisibility(visibility);
    }

    public void setAccountItemVisibility(boolean isShow)
    {
        int visibility = isShow ? VISIBLE:GONE;
        floatLeftView.findViewById(R.id.account_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.account_item).setVisibility(visibility);
    }

    public void setCreditItemVisibility(boolean isShow)
    {
        int visibility = isShow ? VISIBLE:GONE;
        floatLeftView.findViewById(R.id.credit_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.credit_item).setVisibility(visibility);
    }

    public void setAPKItemVisibility(boolean isShow)
    {
        int visibility = isShow ? VISIBLE:GONE;
        floatLeftView.findViewById(R.id.apk_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.apk_item).setVisibility(visibility);
    }

    public void setNoticeItemVisibility(boolean isShow)
    {
        int visibility = isShow ? VISIBLE:GONE;
        floatLeftView.findViewById(R.id.notice_item).setVisibility(visibility);
        floatRightView.findViewById(R.id.notice_item).setVisibility(visibility);
    }

    public void setNoticeItemRedDot(boolean isShow)
    {
        int redVisibility = isShow ? VISIBLE:GONE;
        floatLeftView.findViewById(R.id.notice_red_dot).setVisibility(redVisibility);
        floatRightView.findViewById(R.id.notice_red_dot).setVisibility(redVisibility);
        SPUtils.put(getContext(), SP_IS_SHOW_NOTICE_RED, isShow);
    }

    public void switchState(int position, int duration)
    {
        // mExpanded flips before the runner starts, so during the animation it already reports the
        // target state. FloatMenu's isExpanded checks rely on this.
        this.position = position;
        mExpanded = !mExpanded;
        int startX;
        int endX;
        int startY = 0;
        int endY = 0;
        isMoving = true;
        // The left panel is measured here because switchState can run before any onMeasure; its
        // width is the slide distance for both sides.
        floatLeftView.measure(0, 0);
        mRadius = floatLeftView.getMeasuredWidth();
        if (isLeft())
        {
            // On the left side, an expand starts at x 0 and a collapse at mRadius, which are the
            // hidden and shown positions in computeChildFrame. With mRadius 300, an expand begins
            // with the panel's right edge at 0.
            startX = mExpanded ? 0 : mRadius;
            endX = mExpanded ? mRadius : -mRadius;
            mRunner.start(startX, startY, endX, endY, duration);
        }
        else
        {
            // The right side mirrors this. Since the left panel is the one shown here, a start of
            // mRadius puts it just past the right edge, and 0 puts it flush with that edge.
            startX = mExpanded ? mRadius : 0;
            endX = mExpanded ? -mRadius : mRadius;
            mRunner.start(startX, startY, endX, endY, duration);
        }
    }

    @Override
    public void onMove(int lastX, int lastY, int curX, int curY)
    {
        // The runner's current x is used as dx and moves the visible panel; the y values are
        // ignored.
        layoutItem(curX);
    }

    @Override
    public void onDone()
    {
        isMoving = false;
        // Only a finished collapse triggers teardown. The parent must be the FloatMenu, or the
        // cast throws.
        if (!mExpanded)
        {
            ((FloatMenu) getParent()).remove();
        }
    }

    public boolean isExpanded()
    {
        return mExpanded;
    }

    public void setArc(float fromDegrees, float toDegrees, int position)
    {
        this.position = position;
        // position is stored even when the arc is unchanged, so later layouts use the new side.
        if (mFromDegrees == fromDegrees && mToDegrees == toDegrees)
        {
            return;
        }
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        computeCenterXY(position);
        requestLayout();
    }

    public void setExpand(boolean expand)
    {
        // Sets the flag without animating or laying out; FloatMenu.remove uses it to force the
        // closed state.
        mExpanded = expand;
    }
}
