/*
 * Broadcasts payment lifecycle events to listeners kept in one static, process-wide copy-on-write
 * list. Callers register with addEventListener, and each notify method walks the list in insertion
 * order, calling the matching callback on each listener. A listener added twice is called twice
 * per event. An exception thrown by a listener propagates out of the loop, so later listeners miss
 * that event.
 */
package com.selravan.game.sdk.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners, in the order they were added, what happens to a payment.
 */
public final class SelravanEventPayment {

    /**
     * Iteration works on a snapshot, so a listener added during a notification is not called for
     * that event, and adding never disturbs a running loop.
     */
    private static final List<PaymentEventListener> _listeners = new CopyOnWriteArrayList<>();

    private SelravanEventPayment() {
    }

    public interface PaymentEventListener {
        void onCreatePayment();

        void onDestroyPayment();

        /**
         * The same params map is passed to every listener, so a change one listener makes is seen
         * by the listeners after it.
         */
        void onCompletePayment(Map<String, Object> params);

        void onCancelPayment(Map<String, Object> params);

        void onErrorPayment(Exception e);
    }

    public static void addEventListener(PaymentEventListener listener) {
        _listeners.add(listener);
    }

    public static void notifyCreatePayment() {
        for (PaymentEventListener listener : _listeners) {
            listener.onCreatePayment();
        }
    }

    public static void notifyCompletePayment(Map<String, Object> params) {
        for (PaymentEventListener listener : _listeners) {
            listener.onCompletePayment(params);
        }
    }

    public static void notifyCancelPayment(Map<String, Object> params) {
        for (PaymentEventListener listener : _listeners) {
            listener.onCancelPayment(params);
        }
    }

    public static void notifyErrorPayment(Exception e) {
        for (PaymentEventListener listener : _listeners) {
            listener.onErrorPayment(e);
        }
    }

    public static void notifyDestroyPayment() {
        for (PaymentEventListener listener : _listeners) {
            listener.onDestroyPayment();
        }
    }
}
