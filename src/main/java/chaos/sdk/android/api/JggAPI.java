/*
 * Adapts the JGG SDK to the game's ICommonAPI. The constructor reads a game id from the app's
 * manifest meta-data and initialises the SDK for production with the given channel. login and pay
 * forward to the SDK with a success listener and an error listener. Each listener turns the SDK's
 * result or error object into JSON with Gson and hands that string to the game's callback. logout
 * only forwards.
 */
package chaos.sdk.android.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import chaos.sdk.android.interfaces.ICallback;
import chaos.sdk.android.interfaces.ICommonAPI;

import com.bravivio.androidsdk.Environment;
import com.bravivio.androidsdk.JGGSDK;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.dataclasses.PurchaseResult;
import com.bravivio.androidsdk.dataclasses.Session;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.google.gson.Gson;

/**
 * pid 101: the JGG SDK. Replies are the SDK's result object as JSON, or the JGGError
 * ({"statusCode":..,"message":..}).
 */
public class JggAPI implements ICommonAPI {
    private static final String TAG = "JggAPI";
    private final Activity activity;

    public JggAPI(Activity activity, String channel) {
        this.activity = activity;
        String gameId = null;
        try {
            // Bundle returns numeric meta-data values as Integer, so String.valueOf turns such an
            // id into its text form.
            gameId = String.valueOf(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("jgg_game_id"));
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, gameId stays null and init below still runs with it.
            Log.e(TAG, "no meta-data", e);
        }
        // init runs in the constructor, so the SDK is set up before login or pay can be called on
        // this instance.
        JGGSDK.init(gameId, channel, Environment.PRODUCTION, activity, activity);
    }

    @Override
    public void login(final ICallback callback) {
        JGGSDK.login(new ResultListener<Session>() {
            @Override
            public void callback(Session session) {
                callback.call(new Gson().toJson(session));
            }
        }, errorReply(callback), activity);
    }

    @Override
    public void pay(String msg, final ICallback callback) {
        // msg must be JSON in PurchaseRequest's shape, and Gson fills only the fields whose names
        // match.
        PurchaseRequest request = new Gson().fromJson(msg, PurchaseRequest.class);
        JGGSDK.makePurchase(request, new ResultListener<PurchaseResult>() {
            @Override
            public void callback(PurchaseResult result) {
                callback.call(new Gson().toJson(result));
            }
        }, errorReply(callback), activity);
    }

    @Override
    public void logout() {
        JGGSDK.logout(activity);
    }

    /**
     * login and pay both build their error listener here, so both report failures as the same
     * serialized JGGError.
     */
    private static ResultListener<JGGError> errorReply(final ICallback callback) {
        return new ResultListener<JGGError>() {
            @Override
            public void callback(JGGError error) {
                callback.call(new Gson().toJson(error));
            }
        };
    }
}
