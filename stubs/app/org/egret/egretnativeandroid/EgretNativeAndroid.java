// Stand-in for the Egret native engine (the engine is not rebuilt here). It renders nothing: it keeps
// the config the launcher sets, logs each call it gets, keeps the external interfaces by name and
// lets the game's side call one of them through callFromGame.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();
    private final FrameLayout rootFrameLayout;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
    }

    /**
     * This stub always returns true, whatever the device, while the engine checks the device's
     * OpenGL ES support.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String gameUrl) {
        Log.i(TAG, "initialize " + gameUrl);
        return gameUrl != null && !gameUrl.isEmpty();
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        Log.i(TAG, "setExternalInterface " + name);
        externalInterfaces.put(name, nativeInterface);
    }

    /** A reply from the app to the game. */
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "callExternalInterface " + name + " " + message);
    }

    /** A call from the game to the app, as the game's egret.ExternalInterface.call(name, message). */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = externalInterfaces.get(name);
        Log.i(TAG, "callFromGame " + name + " " + message + (nativeInterface == null ? " (not registered)" : ""));
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }
}
