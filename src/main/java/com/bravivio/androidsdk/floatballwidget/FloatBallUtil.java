/*
 * Builds WindowManager.LayoutParams for the floating ball window and for a zero-size companion
 * window. Both builders choose the window type the same way. An Activity context gets an in-app
 * TYPE_APPLICATION window, and any other context, including null, gets a system-level type chosen
 * by API level. The one-argument overload gives the default ball setup, which stays unfocusable.
 * Passing listenBackEvent true makes the window focusable so it can receive key events.
 */
package com.bravivio.androidsdk.floatballwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_PHONE;
import static android.view.WindowManager.LayoutParams.TYPE_TOAST;

/**
 * 浮動球Layoutparams 設定、listen back-event
 */
public class FloatBallUtil {

    // 是否在單獨的界面才使用
    public static boolean inSingleActivity;

    // 不监听返回事件
    public static LayoutParams getLayoutParams(Context context) {
        // Delegates with listenBackEvent false, so FLAG_NOT_FOCUSABLE stays set and key presses
        // keep going to the window underneath.
        return getLayoutParams(context, false);
    }

    public static LayoutParams getLayoutParams(Context context, boolean listenBackEvent) {
        LayoutParams params = new LayoutParams();
        // NOT_TOUCH_MODAL passes touches outside the ball to the windows behind it, while
        // WATCH_OUTSIDE_TOUCH still reports them to the ball as ACTION_OUTSIDE; NO_LIMITS lets the
        // ball be placed partly off screen.
        params.flags = FLAG_WATCH_OUTSIDE_TOUCH
                | FLAG_LAYOUT_NO_LIMITS
                | FLAG_NOT_TOUCH_MODAL
                | FLAG_NOT_FOCUSABLE;
        if (listenBackEvent) {
            // Clearing this bit makes the window focusable, which it needs to get the back key;
            // the window then also takes key input away from the app below.
            params.flags &= ~FLAG_NOT_FOCUSABLE;
        }

        // instanceof is false for null, so a null context falls through to the system-window
        // branch.
        if (context != null && context instanceof Activity) {
            params.type = TYPE_APPLICATION;
        } else {
            // Worked cases: API 19 to 24 on a non-Xiaomi device gives TYPE_TOAST, API 25 gives
            // TYPE_PHONE, and API 26 and up gives TYPE_APPLICATION_OVERLAY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                params.type = TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                // The manufacturer check ignores case, so "xiaomi" also matches; such devices get
                // TYPE_PHONE instead of TYPE_TOAST on API 19 to 24.
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    params.type = TYPE_PHONE;
                } else {
                    params.type = TYPE_TOAST;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params.type = TYPE_PHONE;
            } else {
                // From Android O, app overlays outside an Activity must use this type instead of
                // the older system window types.
                params.type = TYPE_APPLICATION_OVERLAY;
            }
        }

        // RGBA_8888 gives the window an alpha channel, so transparent parts of the ball show what
        // lies behind; top-left gravity makes the x and y offsets count from the screen's top-left
        // corner.
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Uses the same type selection as getLayoutParams without the Xiaomi case, sets no pixel
     * format, and fixes the flags, so this window cannot be made to take the back key.
     */
    public static LayoutParams getStatusBarLayoutParams(Context context) {
        LayoutParams params = new LayoutParams();

        // Zero width and height, so this window covers no visible area.
        params.width = 0;
        params.height = 0;
        // 如果設為 FLAG_NOT_FOCUSABLE 則無法監聽Back-event
        params.flags =  FLAG_NOT_TOUCH_MODAL
                | FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // A null context again takes the else branch and gets a system window type.
        if (context != null && context instanceof Activity) {
            params.type = TYPE_APPLICATION;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                params.type = TYPE_PHONE;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                params.type = TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params.type = TYPE_PHONE;
            } else {
                params.type = TYPE_APPLICATION_OVERLAY;
            }
        }

        return params;
    }
}
