/*
 * At process start, initializes the Selravan SDK with MainActivity's class name and registers
 * itself as the listener for payment events. Each callback shows a short toast from the app's
 * string resources and writes a debug log. The completed-payment callback also logs every entry of
 * its parameter map.
 */
package com.gallenia;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.event.SelravanEventPayment;

import java.util.Map;
import java.util.Set;

public class MainApplication extends Application implements SelravanEventPayment.PaymentEventListener {
    private static final String TAG = MainApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        /*
        Parameter 1: Application
        Parameter 2: your MainActivity class name
        */

        SelravanSdk.initialize(this, "com.gallenia.MainActivity");

        // The class name passed to initialize just above takes precedence over the sdk_ma
        // meta-data entry. This object is then registered for the payment callbacks below.
        SelravanEventPayment.addEventListener(this);
    }

    @Override
    public void onCreatePayment() {

        // The toast uses the application's base context, so no activity has to be on screen.
        Toast.makeText(getBaseContext(), R.string.on_create_payment_message, Toast.LENGTH_SHORT).show();

        Log.d(TAG, "onCreatePayment");
    }

    @Override
    public void onDestroyPayment() {
        Log.d(TAG, "onDestroyPayment");
    }

    @Override
    public void onCompletePayment(Map<String, Object> params) {
        Toast.makeText(getBaseContext(), R.string.on_complete_payment_message, Toast.LENGTH_SHORT).show();

        Log.d(TAG, "onCompletePayment");
        //logs the map
        if (params != null){
            Set<String> keys = params.keySet();
            for (String key : keys){
                Log.d("Payment", "Key: " + key + ", value: " + params.get(key));
            }
        }

    }

    @Override
    public void onCancelPayment(Map<String, Object> params) {

        Toast.makeText(getBaseContext(), R.string.on_cancel_payment_message, Toast.LENGTH_SHORT).show();

        Log.d(TAG, "onCancelPayment");
    }

    @Override
    public void onErrorPayment(Exception e) {

        Toast.makeText(getBaseContext(), R.string.on_error_payment_message, Toast.LENGTH_SHORT).show();

        Log.d(TAG, "onErrorPayment");
    }

}
