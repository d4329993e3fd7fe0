/*
 * Bridges a game running in an EgretNativeAndroid player to a platform-specific account and
 * payment API. The constructor reads the "channel" value from the app's manifest metadata, and
 * show() registers the "login", "pay", "logout" and "skip" handlers the game can call. A "login"
 * message picks the ICommonAPI implementation from its pid, and that object is kept in the api
 * field for the later pay and logout calls. Results go back to the game through "login_call",
 * "pay_call" and "logout_call", so login has to happen before pay or logout can do anything.
 */
package chaos.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import chaos.sdk.android.api.JggAPI;
import chaos.sdk.android.api.NutakuAPi;
import chaos.sdk.android.interfaces.ICallback;
import chaos.sdk.android.interfaces.ICommonAPI;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class Chaos {

    private final String TAG = "Chaos";
    private EgretNativeAndroid nativeAndroid = null;
    private Activity context = null;
    private String channel;
    private String pid;
    private ICommonAPI api;

    public Chaos(EgretNativeAndroid egretNativeAndroid, Activity activity) {
        this.nativeAndroid = egretNativeAndroid;
        this.context = activity;

        // Get channel
        try {
            // The metadata value is split on underscores and the second piece becomes the channel,
            // so "store_alpha_x" gives "alpha".
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channelIn = applicationInfo.metaData.getString("channel");
            String[] arr = channelIn.split("_");
            this.channel = arr[1];
            Log.e(TAG, "Get Channel:" + this.channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Until this runs, the player has no handlers, so calls from the game go nowhere.
     */
    public void show() {
        setExternalInterfaces();
    }

    public void hide() {

    }

    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get login: " + message);
                login(message);
            }
        });
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get pay: " + message);
                try {
                    pay(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException is sent back on the same "pay_call" channel as a normal
                    // reply, with statusCode 500 and the exception text, so the game always gets a
                    // pay answer from this path.
                    JSONObject error = new JSONObject(true);
                    error.put("statusCode", 500);
                    error.put("message", e.getMessage());
                    nativeAndroid.callExternalInterface("pay_call", error.toJSONString());
                }
            }
        });
        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get logout: " + message);
                logout();
            }
        });
        nativeAndroid.setExternalInterface("skip", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get Skip: " + message);
                skip(message);
            }
        });
    }

    private void login(String msg) {
        JSONObject jsonObj = JSONObject.parseObject(msg);
        String pid = jsonObj.getString("pid");
        this.pid = pid;
        // Only "101" and "102" create an API. Any other pid leaves api as it was, which is null if
        // no login has run yet.
        switch (pid) {
            case "101":
                // JGG
                api = new JggAPI(this.context, this.channel);
                break;
            case "102":
                api = new NutakuAPi(this.context, this.channel);
                break;
            default:
                break;
        }

        // When no API was chosen, the game gets no "login_call" reply at all.
        if (api != null) {
            api.login(new ICallback() {
                @Override
                public void call(String str) {
                    Log.e(TAG, "Get login call: " + str);
                    nativeAndroid.callExternalInterface("login_call", str);
                }
            });
        }
    }

    private void pay(String msg) throws IOException {
        // Before a successful pid selection, pay does nothing and sends no "pay_call" reply.
        if (api != null) {
            api.pay(msg, new ICallback() {
                @Override
                public void call(String str) {
                    Log.e(TAG, "Get pay call: " + str);
                    nativeAndroid.callExternalInterface("pay_call", str);
                }
            });
        }
    }

    private void logout() {
        if (api != null) {
            api.logout();
            // The reply carries an empty string and is sent only after api.logout() returns.
            nativeAndroid.callExternalInterface("logout_call", "");
        }
    }

    private void skip(String url) {
        Log.e(TAG, url);
        try {
            // The URL opens with whatever app handles ACTION_VIEW. Any failure is only logged and
            // is not reported to the game.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "redirect to market failed", e);
        }
    }
}
