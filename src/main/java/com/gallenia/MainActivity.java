/*
 * Hosts the native game player. onCreate checks for OpenGL ES 2.0, fetches the game URL from
 * GameConfig on a background thread, then calls init on the UI thread. init configures the player,
 * registers its JavaScript callbacks, loads the URL and shows a Chaos overlay, which is hidden
 * once the game reports the "running" state through @onState. The activity's pause and resume are
 * passed on to the player.
 */
package com.gallenia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import chaos.sdk.android.Chaos;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {
    protected final String TAG = "MainActivity";
    protected EgretNativeAndroid nativeAndroid;
    protected Chaos chaos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the GL check because the check is a method of the player itself.
        this.nativeAndroid = new EgretNativeAndroid(this);

        if (this.nativeAndroid.checkGlEsVersion()) {

            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD){
                // permitAll() lifts every StrictMode thread check, so disk or network access on
                // the UI thread is neither flagged nor blocked on these versions.
                StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            // The version server is asked off the UI thread; the game starts on it once the URL is in.
            AsyncTask.execute(() -> {
                String gameUrl = GameConfig.GetGameUrl();
                runOnUiThread(() -> init(gameUrl));
            });
        } else {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player follows the activity lifecycle; onResume below mirrors this pause.
        this.nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.nativeAndroid.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private long exitTime = 0;
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // The back key is consumed by returning true, so pressing it does not close the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void init(String gameUrl) {
        // GameConfig yields "" or null on any failure; the activity then stays without a content
        // view.
        if (gameUrl == null || gameUrl.equals("")){
            Log.e(TAG, "can't find right game url");
            return;
        }

        this.nativeAndroid.config.showFPS = false;
        this.nativeAndroid.config.fpsLogTime = 30;
        this.nativeAndroid.config.disableNativeRender = false;
        this.nativeAndroid.config.clearCache = false;
        this.nativeAndroid.config.loadingTimeout = 0;
        this.nativeAndroid.config.immersiveMode = true;
        this.nativeAndroid.config.useCutout = true;

        // Runs before initialize, so the callbacks are in place once the player starts loading the
        // URL.
        this.setExternalInterfaces();

        // On failure a toast is shown and neither the view nor the overlay is set up.
        if (!this.nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        this.setContentView(this.nativeAndroid.getRootFrameLayout());


        // The overlay is created only after initialize succeeds and the player's view is set. The
        // @onState callback below hides it.
        chaos = new Chaos(nativeAndroid, MainActivity.this);
        chaos.show();
    }

    protected void setExternalInterfaces() {
        // Egret抛出egret.ExternalInterface.call("onState", JSON.stringify({"state" : "running" }));
        this.nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
                try {
                    // A message that is not valid JSON falls through to the catch below and is
                    // only logged.
                    JSONObject json = JSONObject.parseObject(message);
                    String state = json.getString("state");
                    switch (state) {
                        case "running":     //游戏启动完成
                            // The overlay disappears once the game reports it is running;
                            // "starting" and unknown states leave it shown.
                            chaos.hide();
                            break;
                        case "starting":    //游戏启动中

                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
            }
        });
        // Egret抛出egret.ExternalInterface.call("onError", "SomeDetail...");
        this.nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });
        // Egret抛出egret.ExternalInterface.call("onJSError", "SomeDetail...");
        this.nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
    }
}
