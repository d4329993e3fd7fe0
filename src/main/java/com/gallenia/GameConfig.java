/*
 * Works out the URL the game client loads. With isDebug set it builds a fixed URL from pid;
 * otherwise it queries a version server chosen by pid and isTest and takes the "data" field of the
 * JSON reply. An empty string stands for failure.
 */
package com.gallenia;

import android.util.Log;

import chaos.sdk.android.net.HttpRequest;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

class GameConfig {
    private static final String TAG = "MainActivity";
    private static Boolean isDebug = false;
    /**
     * Copied from isDebug once, when the class loads; changing isDebug later does not change it.
     */
    private static Boolean isTest = isDebug;
    private static String pid = "102";

    private static String getVersionURL() {
        String versionURL;
        switch (pid) {
            case "101":
                versionURL = isTest ? "http://center.alpha.example:9000/0/0/6666/" + "9999" : "http://center.alpha.example:9000/0/0/6666/" + pid;
                break;
            case "102":
                // With pid "102" and isTest false the URL ends in "/6666/102"; with isTest true a
                // 9 is put in front of the pid, giving "/6666/9102".
                versionURL = (isTest ? "http://center.beta.example:9000/0/0/6666/9" : "http://center.beta.example:9000/0/0/6666/") + pid;
                break;
            default:
                versionURL = "http://203.0.113.9:9000/0/0/6666/9999";
                break;
        }

        Log.e(TAG, "GET VersionUrl: " + versionURL);
        return versionURL;
    }

    static String GetGameUrl() {
        String gameUrl;
        if (isDebug) {
            gameUrl = "http://203.0.113.9/client/?p=" + pid;
        } else {
            // This blocks until the reply arrives; MainActivity calls GetGameUrl from a background
            // task.
            gameUrl = HttpRequest.sendGet(getVersionURL(), "");
            try {
                JSONObject jsonObject = JSONObject.parseObject(gameUrl);
                // A null parse result, a missing "data" key or unparsable text all end as "" or
                // null, and MainActivity.init rejects both.
                gameUrl = jsonObject == null ? "" : jsonObject.getString("data");
            } catch (JSONException e) {
                gameUrl = "";
            }
        }

        Log.e(TAG, "GET GameUrl: " + gameUrl);
        return gameUrl;
    }
}
