/*
 * Keeps a single Session as a Gson JSON string in this app's private SharedPreferences under one
 * key. getSession and hasSession treat an empty or absent string as no session.
 */
package com.bravivio.androidsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.bravivio.androidsdk.dataclasses.Session;

public class SessionStorage {
    private final static String storageName = "JGG_SDK_STORAGE";
    private final static String tokenKey = "CACHED_JGG_TOKEN";

    private static SharedPreferences getPref(Context context){
        return context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }

    public static void putSession(Session session, Context context){
        Gson gson = new Gson();

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getSession already sees the new value.
        getPref(context).edit().putString(tokenKey, gson.toJson(session)).apply();
    }

    public static Session getSession(Context context){
        Gson gson = new Gson();

        String stringSession = getPref(context).getString(tokenKey, "");

        if (stringSession.isEmpty()){
            return null;
        } else {
            return gson.fromJson(stringSession, Session.class);
        }
    }

    public static boolean hasSession(Context context){
        return !getPref(context).getString(tokenKey, "").isEmpty();
    }

    public static void deleteSession(Context context){
        // clear() removes every entry in this preferences file, not only the session key.
        getPref(context).edit().clear().apply();
    }

}
