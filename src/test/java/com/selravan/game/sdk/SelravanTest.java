/*
 * Robolectric tests of the Selravan SDK, driven both by the game's login, pay and logout calls
 * through Play and directly through SelravanSdk's static methods, against play.server. Before each
 * test, reflection clears the SDK's static flags, points its context at the new application and
 * forgets the user, and only then is the game started. Several tests also reset static fields
 * halfway through, so a later call runs as it would in a new process. The server hooks used here
 * (failed config requests, maintenance, paid payments) change the server's answers, so each test
 * sets back any hook that could reach later requests.
 */
package com.selravan.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bravivio.androidsdk.WebViewActivity;
import com.gallenia.Play;
import com.gallenia.standin.Browser;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.event.SelravanEventPayment;
import com.selravan.game.sdk.exception.SelravanSdkInitializationException;
import com.selravan.game.sdk.exception.SelravanSdkNotInitializedException;
import com.selravan.game.sdk.oauth.OAuthConsumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1, 4, 6 and 11: the Selravan platform SDK (pid 102) as the app and the game drive it. */
@RunWith(RobolectricTestRunner.class)
public class SelravanTest {
    private static final String LOGIN = "{\"pid\":\"102\"}";
    private static final String PAY = "{\"callbackUrl\":\"https://callback.example/cb\",\"products\":[{\"itemId\":\"GEM\",\"itemName\":\"Gem\",\"unitPrice\":100,\"quantity\":1}]}";
    /**
     * JUnit makes a new instance for each test, so every test gets its own Play and an empty
     * events list.
     */
    private final Play play = new Play();
    /**
     * Filled in callback order by Recorder, which compares the listener's calls as plain strings.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startTheGame() throws Exception {
        // The SDK keeps its state in static fields: each test starts as a fresh process would.
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_areEndpointsInitialized", false);
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_autoLoginAlreadyCalled", false);
        // Robolectric creates a new Application for each test, so the context kept by the SDK is
        // replaced here rather than left pointing at the previous test's application.
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_applicationContext", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(SelravanUserInfo.class, "_userId", null);
        play.start();
    }

    @Test
    public void loginSignsInOnceAndAgainAfterLogout() throws Exception {
        play.call("login", LOGIN);
        // The first login opens the platform's sign-in page with app id 4242 and replies with a
        // JSON object holding a userId and a nickname.
        assertTrue(play.shown.contains("web view: https://pages-sandbox.selravan.example/signin?app_id=4242"));
        String user = play.lastReply("login_call");
        assertTrue(user, user.matches("\\{\"userId\":\"\\w+\",\"nickname\":\"\\w+\"}"));

        int shown = play.shown.size();
        play.call("login", LOGIN);
        // A second login while signed in shows nothing but the reply, and that reply is the same
        // user.
        assertEquals(List.of("engine: callExternalInterface login_call " + user), play.shown.subList(shown, play.shown.size()));

        play.call("logout", "");
        assertEquals("", play.lastReply("logout_call"));
        play.call("login", LOGIN);
        // After logout the sign-in page opens again as the third-from-last entry, and the server
        // makes a new user for each sign-in, so the reply names a different user.
        assertEquals("web view: https://pages-sandbox.selravan.example/signin?app_id=4242", play.shown.get(play.shown.size() - 3));
        assertNotEquals(user, play.lastReply("login_call"));
    }

    @Test
    public void aStoredTokenLogsInAtOnceAndIsReplaced() throws Exception {
        play.call("login", LOGIN);
        String token = SelravanUserInfo.getAutoLoginToken();
        String userId = SelravanUserInfo.getUserId();
        // These resets make callAutoLoginApiIfNeeded behave as on a fresh start that still has the
        // token stored from the sign-in above.
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_autoLoginAlreadyCalled", false);
        ReflectionHelpers.setStaticField(SelravanUserInfo.class, "_userId", null);

        SelravanSdk.callAutoLoginApiIfNeeded();
        assertEquals(userId, SelravanUserInfo.getUserId());
        assertEquals(userId, SelravanSdk.getAutoLoginResponse().getUserId());
        // The server gives out a new token at each auto-login, and the SDK stores that one in
        // place of the token it sent.
        assertNotEquals(token, SelravanUserInfo.getAutoLoginToken());

        // A token the platform no longer knows (the old one) logs no one in.
        SelravanUserInfo.setUserInfo(userId, "old", token);
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_autoLoginAlreadyCalled", false);
        // Cleared so that the null check below reflects this refused call and not the earlier
        // successful one.
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_autoLoginResponse", null);
        ReflectionHelpers.setStaticField(SelravanUserInfo.class, "_userId", null);
        SelravanSdk.callAutoLoginApiIfNeeded();
        assertFalse(SelravanUserInfo.isLoggedIn());
        assertEquals(null, SelravanSdk.getAutoLoginResponse());
    }

    @Test
    public void unityRecoveryRestoresTheSavedUserWithoutTheNetwork() throws Exception {
        play.call("login", LOGIN);
        String userId = SelravanUserInfo.getUserId();
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_areEndpointsInitialized", false);
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_autoLoginAlreadyCalled", false);
        ReflectionHelpers.setStaticField(SelravanUserInfo.class, "_userId", null);
        // Two failures exhaust initializeEndpoints, which tries twice (see
        // initializeEndpointsRetriesOnceThenFails), so recovery cannot take its values from the
        // network.
        play.server.failNextConfigRequests(2);
        SelravanSdk.initializeEndpointsAndUserForUnityRecovery();
        assertEquals(userId, SelravanUserInfo.getUserId());
        assertFalse(SelravanSdk.isMaintenance());
        assertEquals("https://osapi-sandbox.selravan.example/rest/", SelravanSdk.getOsapiEndpointConfig().getOsapiBaseUrl());
        // Puts the failure count back to zero so that a failure recovery did not use cannot reach
        // a later config request.
        play.server.failNextConfigRequests(0);
    }

    @Test
    public void payTellsTheListenersAndTheGame() throws Exception {
        play.call("login", LOGIN);
        // Added after login, so the recorded events begin with this payment's create.
        SelravanEventPayment.addEventListener(new Recorder());
        play.call("pay", PAY);
        String outcome = play.lastReply("pay_call");
        assertTrue(outcome, outcome.matches("\\{\"payment_id\":\"\\w+\",\"status\":\"cancel\"}"));
        // The id starts after the 15 characters of {"payment_id":" and ends at the next quote; for
        // {"payment_id":"pay1001ab","status":"cancel"} this gives pay1001ab.
        assertEquals(List.of("create", "cancel " + outcome.substring(15, outcome.indexOf("\",")), "destroy"), events);
        assertTrue(play.shown.contains("toast: Payment started"));
        assertTrue(play.shown.contains("toast: Payment cancelled"));

        // The platform's page reports a completed payment once it is paid.
        events.clear();
        // Unlike call, send does not wait for the reply, so the payment page is still unopened
        // when the loop starts.
        play.send("pay", PAY);
        Intent page = null;
        for (int i = 0; i < 500 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        String paymentId = page.getStringExtra("uri").replaceAll(".*payment_id=", "");
        // Marked paid before the page is fetched, so the page hands back complete instead of
        // cancel.
        play.server.setPaymentPaid(paymentId);
        Browser.run(Robolectric.buildActivity(WebViewActivity.class, page).setup().get());
        // Delivers the reply that follows the page's result, so lastReply can see it.
        play.pump();
        assertEquals(List.of("create", "complete " + paymentId, "destroy"), events);
        assertEquals("{\"payment_id\":\"" + paymentId + "\",\"status\":\"complete\"}", play.lastReply("pay_call"));
    }

    @Test
    public void aRefusedPaymentIsAnError() throws Exception {
        play.call("login", LOGIN);
        // Logging out first leaves no user on the platform, which makes it refuse the payment.
        play.call("logout", "");
        SelravanEventPayment.addEventListener(new Recorder());
        play.call("pay", PAY);
        // Logged out, the platform refuses the payment.
        assertEquals(3, events.size());
        assertEquals("destroy", events.get(2));
        // events.get(1) is "error " followed by the exception's message; substring(6) removes that
        // prefix, so the reply carries status code 500 and the same message.
        assertEquals("{\"statusCode\":500,\"message\":\"" + events.get(1).substring(6) + "\"}", play.lastReply("pay_call"));
        assertTrue(play.shown.contains("toast: Payment failed"));
    }

    @Test
    public void initializeRefusesAMissingOrInvalidKey() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest meta-data that initialize reads, edited in place for this test.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Cleared so that initialize runs as on a first call.
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_isSdkInitialized", false);
        metaData.putString("sdk_en", "production");
        assertInitializeFails(app, "sdk_en invalid");
        metaData.putString("sdk_en", "sandbox");
        metaData.remove("sdk_cs");
        assertInitializeFails(app, "sdk_cs not found");
        metaData.remove("sdk_ai");
        // sdk_cs is still missing here, yet the message names sdk_ai, so sdk_ai is checked before
        // sdk_cs; sdk_en is checked once a value for it is present.
        assertInitializeFails(app, "sdk_ai not found.");
    }

    @Test
    public void initializeEndpointsRetriesOnceThenFails() throws Exception {
        play.server.failNextConfigRequests(1);
        play.server.setMaintenance(true);
        try {
            SelravanSdk.initializeEndpoints();
        } finally {
            // Set back in finally, so a failing call cannot leave the server in maintenance; the
            // SDK keeps the maintenance state it has already read.
            play.server.setMaintenance(false);
        }
        assertTrue(SelravanSdk.isMaintenance());
        assertEquals("Maintenance", SelravanSdk.getMaintenanceConfig().getTitle());

        ReflectionHelpers.setStaticField(SelravanSdk.class, "_areEndpointsInitialized", false);
        // With two failures both attempts break and the IOException reaches the caller.
        play.server.failNextConfigRequests(2);
        try {
            SelravanSdk.initializeEndpoints();
            fail();
        } catch (IOException expected) {
        }

        // A consumer the platform does not know is refused.
        OAuthConsumer consumer = SelravanSdk.getOAuthConsumer();
        // Same key with another secret: the server's signature check fails and its error message
        // becomes the exception's message.
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_oAuthConsumer", new OAuthConsumer(consumer.getConsumerKey(), "wrong-secret"));
        try {
            SelravanSdk.initializeEndpoints();
            fail();
        } catch (SelravanSdkNotInitializedException expected) {
            assertEquals("invalid signature", expected.getMessage());
        } finally {
            // The consumer is a static field that @Before does not reset, so without this restore
            // later tests would sign with the wrong secret.
            ReflectionHelpers.setStaticField(SelravanSdk.class, "_oAuthConsumer", consumer);
        }
    }

    @Test
    public void theSecurityTokenIsKeptADay() throws Exception {
        int issued = play.server.stIssued();
        String st = SelravanSdk.getBasicSecurityToken();
        assertEquals(st, SelravanSdk.getBasicSecurityToken());
        // Two calls ask the server only once, so the second token comes from the SDK's cache.
        assertEquals(issued + 1, play.server.stIssued());
        // An expiry 1 ms in the past makes the next call fetch a new token.
        ReflectionHelpers.setStaticField(SelravanSdk.class, "_basicSecurityTokenExpireDate", new Date(System.currentTimeMillis() - 1));
        assertNotEquals(st, SelravanSdk.getBasicSecurityToken());
    }

    /**
     * Passes only when initialize throws SelravanSdkInitializationException with exactly this
     * message; a normal return fails the test.
     */
    private static void assertInitializeFails(Application app, String message) {
        try {
            SelravanSdk.initialize(app, "com.gallenia.MainActivity");
            fail();
        } catch (SelravanSdkInitializationException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    /**
     * Turns each payment callback into one string, keeping payment_id for complete and cancel and
     * the message for an error.
     */
    private class Recorder implements SelravanEventPayment.PaymentEventListener {
        public void onCreatePayment() { events.add("create"); }
        public void onDestroyPayment() { events.add("destroy"); }
        public void onCompletePayment(Map<String, Object> params) { events.add("complete " + params.get("payment_id")); }
        public void onCancelPayment(Map<String, Object> params) { events.add("cancel " + params.get("payment_id")); }
        public void onErrorPayment(Exception e) { events.add("error " + e.getMessage()); }
    }
}
