package com.bravivio.androidsdk.networking.utilities;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JGGHttpUtilities {

    /**
     * Pull a message from our error body. If we fail we'll return the error body itself.
     * @param errorBody the raw error body
     * @return the message, or the error body if it can't be parsed
     */
    public static String getMessageFromErrorBody(String errorBody) {
        // Any body that is not a JSON object with a string "message" field falls back to returning
        // the raw body unchanged.
        try {
            JSONObject errorObj = new JSONObject(errorBody);
            return errorObj.getString("message");
        } catch (JSONException e) {
            Log.d("JGGHttpUtilities", e.getMessage());
        }
        return errorBody;
    }
}
