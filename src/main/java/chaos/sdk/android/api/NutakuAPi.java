/*
 * Adapts the Selravan SDK to ICommonAPI, using WebViewActivity for the sign-in and payment pages.
 * login tries auto login on a worker thread, then either replies with the stored user or opens the
 * sign-in page, whose token SignInListener exchanges on another thread. pay copies the game's
 * PurchaseRequest into a SelravanPayment, creates it on a worker thread and opens its transaction
 * page, whose outcome PaymentListener reports. Replies go through static callback fields, so each
 * reply reaches whichever callback login or pay stored last. Failures reply as
 * {"statusCode","message"}: 401 for a rejected token and 500 for an exception.
 */
package chaos.sdk.android.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import chaos.sdk.android.interfaces.ICallback;
import chaos.sdk.android.interfaces.ICommonAPI;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravivio.androidsdk.WebViewActivity;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.PaymentItem;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.google.gson.Gson;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.event.SelravanEventPayment;
import com.selravan.game.sdk.mobileapi.MobileApiLoginRequest;
import com.selravan.game.sdk.mobileapi.MobileApiLoginResponse;
import com.selravan.game.sdk.osapi.SelravanApi;
import com.selravan.game.sdk.osapi.SelravanPayment;

import java.io.IOException;

/**
 * pid 102: the Selravan platform SDK. Network calls run off the main thread, replies on it. The
 * callbacks handed to WebViewActivity travel in an Intent, so they keep only static state.
 */
public class NutakuAPi implements ICommonAPI {
    private static final String TAG = "NutakuAPi";
    /**
     * Every reply and every page opening is posted here, because the network work runs on new
     * threads but startActivity and the game's callbacks belong on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static so the static listener classes can reach it. It is set at the start of login and read
     * by replyUser, the error paths and SignInListener.
     */
    private static ICallback loginCallback;
    private static ICallback payCallback;
    private final Activity activity;

    public NutakuAPi(Activity activity, String channel) {
        this.activity = activity;
    }

    @Override
    public void login(ICallback callback) {
        loginCallback = callback;
        new Thread(() -> {
            try {
                // Endpoints must be initialised before the auto login call and before
                // getOsapiEndpointConfig is read below.
                SelravanSdk.initializeEndpoints();
                SelravanSdk.callAutoLoginApiIfNeeded();
                // A non-empty user id in memory skips the sign-in page and replies at once.
                if (SelravanUserInfo.isLoggedIn()) {
                    mainHandler.post(NutakuAPi::replyUser);
                } else {
                    // The sign-in URL is read when the posted task runs on the main thread, not on
                    // this worker.
                    mainHandler.post(() -> open(SelravanSdk.getOsapiEndpointConfig().getSignInPageUrl(), new SignInListener()));
                }
            } catch (Exception e) {
                Log.e(TAG, "login failed", e);
                // Any exception from the endpoint setup or auto login becomes a 500 reply carrying
                // the exception's message.
                mainHandler.post(() -> loginCallback.call(error(500, e.getMessage())));
            }
        }).start();
    }

    @Override
    public void pay(String msg, ICallback callback) {
        payCallback = callback;
        // The products are copied field by field into Selravan items, and the callback URL is
        // passed through.
        PurchaseRequest request = new Gson().fromJson(msg, PurchaseRequest.class);
        final SelravanPayment payment = new SelravanPayment();
        payment.callbackUrl = request.callbackUrl;
        for (PaymentItem product : request.products) {
            SelravanPayment.Item item = new SelravanPayment.Item();
            item.itemId = product.itemId;
            item.itemName = product.itemName;
            item.unitPrice = product.unitPrice;
            item.quantity = product.quantity;
            item.imageUrl = product.imageUrl;
            item.description = product.description;
            payment.paymentItems.add(item);
        }
        // The payment's message is the first item's name, e.g. products [Gems, Gold] give "Gems".
        // It is empty when there are no products.
        payment.message = payment.paymentItems.isEmpty() ? "" : payment.paymentItems.get(0).itemName;
        // The create event is raised before the network call. The failure path below and
        // PaymentListener both end with notifyDestroyPayment, which pairs with this event.
        SelravanEventPayment.notifyCreatePayment();
        new Thread(() -> {
            try {
                SelravanPayment created = SelravanApi.createPayment(payment);
                // The transaction page is where the user pays, and PaymentListener receives the
                // page's result.
                mainHandler.post(() -> open(created.transactionUrl, new PaymentListener()));
            } catch (Exception e) {
                Log.e(TAG, "payment failed", e);
                mainHandler.post(() -> {
                    // The order is error event, then destroy event, then the 500 reply to the
                    // game.
                    SelravanEventPayment.notifyErrorPayment(e);
                    SelravanEventPayment.notifyDestroyPayment();
                    payCallback.call(error(500, e.getMessage()));
                });
            }
        }).start();
    }

    @Override
    public void logout() {
        SelravanUserInfo.clearUserInfo();
    }

    /**
     * WebViewActivity reads "uri" and "callback" back from these extras and calls the listener
     * when the page reports a result.
     */
    private void open(String url, ResultListener<String> callback) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("uri", url);
        intent.putExtra("callback", callback);
        activity.startActivity(intent);
    }

    private static void replyUser() {
        // The true argument keeps keys in insertion order, so the reply reads userId, then
        // nickname.
        JSONObject user = new JSONObject(true);
        user.put("userId", SelravanUserInfo.getUserId());
        user.put("nickname", SelravanUserInfo.getNickname());
        loginCallback.call(user.toJSONString());
    }

    /**
     * Builds the same shape as JggAPI's error replies, e.g. error(401, "bad token") gives
     * {"statusCode":401,"message":"bad token"}.
     */
    private static String error(int statusCode, String message) {
        JSONObject error = new JSONObject(true);
        error.put("statusCode", statusCode);
        error.put("message", message);
        return error.toJSONString();
    }

    /** The sign-in page hands back a login token. */
    private static class SignInListener implements ResultListener<String> {
        @Override
        public void callback(final String loginToken) {
            new Thread(() -> {
                try {
                    // The token exchange is a network call, and WebViewActivity invokes this
                    // listener on the UI thread, so the call runs on a new thread.
                    MobileApiLoginResponse response = new MobileApiLoginRequest(loginToken).execute();
                    if (response.isSuccess()) {
                        // parseResult stores the user in SelravanUserInfo, and it must run before
                        // replyUser reads the id and nickname back.
                        response.getLoginResponse().parseResult();
                        mainHandler.post(NutakuAPi::replyUser);
                    } else {
                        // A rejected token replies 401 with the server's error message.
                        mainHandler.post(() -> loginCallback.call(error(401, response.getErrorMessage())));
                    }
                } catch (IOException e) {
                    mainHandler.post(() -> loginCallback.call(error(500, e.getMessage())));
                }
            }).start();
        }
    }

    /** The payment page hands back the outcome, {"payment_id":..,"status":"complete"|"cancel"|"error"}. */
    private static class PaymentListener implements ResultListener<String> {
        @Override
        public void callback(String outcome) {
            // outcome is the page's JSON string, and its "status" field picks the event.
            JSONObject params = JSON.parseObject(outcome);
            switch (params.getString("status")) {
                case "complete":
                    SelravanEventPayment.notifyCompletePayment(params);
                    break;
                case "cancel":
                    SelravanEventPayment.notifyCancelPayment(params);
                    break;
                // Any status other than complete or cancel, e.g. "error", is reported as an error
                // built from the page's "message".
                default:
                    SelravanEventPayment.notifyErrorPayment(new IOException(params.getString("message")));
                    break;
            }
            SelravanEventPayment.notifyDestroyPayment();
            // The game receives the page's outcome string unchanged, whatever the status.
            payCallback.call(outcome);
        }
    }
}
