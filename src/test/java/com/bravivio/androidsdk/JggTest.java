/*
 * Drives the JGG SDK end to end through Play. Each test restarts the game, sends game calls such
 * as login and pay, and checks the replies and screens that Play records in its shown list. The
 * tests cover login, paid and zero-priced purchases, logout, ad load failures, error and version
 * answers, the floating ball and its menu, API error replies and host probing. The helpers await
 * and clickInMenu idle the Robolectric main looper so queued work runs, and windowViews reads the
 * views added to the activity's window manager.
 */
package com.bravivio.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.floatballwidget.FloatBallManager;
import com.bravivio.androidsdk.floatballwidget.menu.FloatMenu;
import com.bravivio.androidsdk.networking.JGGHttpTask;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.bravivio.androidsdk.storage.SessionStorage;
import com.gallenia.Play;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3, 5, 7, 9 and 10: the JGG SDK (pid 101) as the game drives it. */
@RunWith(RobolectricTestRunner.class)
public class JggTest {
    /**
     * Login message naming pid 101; every test that logs in uses it.
     */
    private static final String LOGIN = "{\"pid\":\"101\"}";
    /**
     * One product at unit price 0, which loginPayAndLogout shows is paid by watching a rewarded
     * ad.
     */
    private static final String FREE = "{\"products\":[{\"itemId\":\"AD\",\"itemName\":\"Free\",\"unitPrice\":0,\"quantity\":1}]}";
    /**
     * Regex for a completed pay reply. The JSON must start with success true, a word-character
     * transaction id and status Completed, in that order, and anything may follow.
     */
    private static final String COMPLETED = "\\{\"success\":true,\"transactionId\":\"\\w+\",\"status\":\"Completed\".*";
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh Play with an empty shown
     * list.
     */
    private final Play play = new Play();

    @Before
    public void startTheGame() throws Exception {
        // The SDK keeps its activity in static state: each test starts a new game.
        ReflectionHelpers.setStaticField(JGGSDK.class, "initialized", false);
        // A rewarded ad held from an earlier test would otherwise still be there when this test
        // logs in.
        ReflectionHelpers.setStaticField(JGGSDK.class, "rewardedAd", null);
        // start pumps until quiet, so the lines printed at startup are already in shown before any
        // step.
        play.start();
    }

    @Test
    public void loginPayAndLogout() throws Exception {
        // call pumps until two quiet seconds pass, so the login page has run and its reply is
        // recorded when it returns.
        play.call("login", LOGIN);
        // The token the login saved, which the reply below must carry unchanged.
        String token = SessionStorage.getSession(play.activity).accessToken;
        // Index 1 assumes exactly one line, printed during start, comes before the login web view;
        // the host varies, so only the path and query are matched.
        assertTrue(play.shown.get(1), play.shown.get(1).matches("web view: https://[^/]+/login/\\?gameId=gallenia&attributionId=jgg"));
        // lastReply searches shown from the end, so it returns the newest login_call reply.
        assertTrue(play.lastReply("login_call").contains("\"accessToken\":\"" + token + "\""));

        play.call("pay", "{\"callbackUrl\":\"https://callback.example/cb\",\"products\":[{\"itemId\":\"GEM\",\"itemName\":\"Gem\",\"unitPrice\":100,\"quantity\":1}]}");
        // The confirm-purchase page must get the session token and a transaction id.
        assertTrue(play.shown.stream().anyMatch(line -> line.startsWith("web view: ") && line.contains("/confirm-purchase/?gameId=gallenia&attributionId=jgg&accessToken=" + token + "&transactionId=")));
        // The priced pay is expected to come back unpaid, with success false.
        assertTrue(play.lastReply("pay_call").matches("\\{\"success\":false,\"transactionId\":\"\\w+\",\"status\":\"Unpaid\".*"));

        // Priced 0: the transaction is rewarded, the ad plays, and the reward is confirmed.
        play.call("pay", FREE);
        assertTrue(play.lastReply("pay_call").matches(COMPLETED));

        play.call("logout", "");
        // Logout answers with an empty message, so the line ends with the space after the name.
        assertEquals("engine: callExternalInterface logout_call ", play.shown.get(play.shown.size() - 1));
        // Logout must also clear the stored session.
        assertNull(SessionStorage.getSession(play.activity));
    }

    @Test
    public void aRewardedPayIsAnsweredWhenItsAdFailsToLoadAndTheNextAdLoads() throws Exception {
        RewardedAd.failNextLoads(2); // the load at login, then the one of the first pay
        play.call("login", LOGIN);
        play.call("pay", FREE);
        // Status code 3 with this message is the reply when the pay's ad cannot load.
        assertEquals("{\"statusCode\":3,\"message\":\"rewarded ad failed to load\"}", play.lastReply("pay_call"));
        // With both forced failures used up, the next pay's ad loads and the pay completes.
        play.call("pay", FREE);
        assertTrue(play.lastReply("pay_call").matches(COMPLETED));
    }

    @Test
    public void errorsAndOutdatedVersionsAreAnswered() throws Exception {
        play.call("login", LOGIN);
        play.call("pay", "{\"products\":[]}");
        // An empty product list is refused with statusCode 400 and the message "no products".
        assertEquals("{\"statusCode\":400,\"message\":\"no products\"}", play.lastReply("pay_call"));

        // A latest version above the SDK's version makes the next login send the player to an
        // update link.
        play.server.setLatestVersion("9.0.0");
        // The finally restores the server's version even if the login throws.
        try {
            play.call("login", LOGIN);
        } finally {
            play.server.setLatestVersion(JGGSDK.getVersionCode());
        }
        // The update link opens as a VIEW intent on an https url, and the game activity finishes.
        assertTrue(play.shown.get(play.shown.size() - 1).startsWith("activity: android.intent.action.VIEW https://"));
        assertTrue(play.activity.isFinishing());
    }

    @Test
    public void floatBallFollowsTheSdkConfigAndOpensItsItems() throws Exception {
        play.call("login", LOGIN);
        FloatBallManager manager = FloatBallManager.getInstance();
        assertTrue(JGGSDK.isShowFloatBall());
        // The ball is a view added to the window manager, not part of the activity layout.
        assertTrue(windowViews().contains(manager.getFloatBall()));

        // Dragging moves it.
        View ball = manager.getFloatBall();
        int x = manager.floatballX;
        int y = manager.floatballY;
        // Worked example: down at (10,10) and up at (110,40) is a drag of dx 100, dy 30, which the
        // stored position must follow.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 40, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 110, 40, 0));
        assertEquals(x + 100, manager.floatballX);
        assertEquals(y + 30, manager.floatballY);
        // A drag must not open the menu.
        assertFalse(windowViews().stream().anyMatch(v -> v instanceof FloatMenu));

        // A click opens the menu; an item closes it and opens its page. In the middle third of the
        // screen the menu is centred on the ball and stays on the screen.
        int toMiddle = manager.mScreenWidth / 2 - manager.floatballX;
        // toMiddle is the gap from the ball's x to half the screen width; dragging by it puts the
        // ball at the centre.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + toMiddle, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + toMiddle, 10, 0));
        FloatMenu menu = clickInMenu(R.id.support_item);
        WindowManager.LayoutParams placed = (WindowManager.LayoutParams) menu.getLayoutParams();
        // For a centred ball, the menu's layout x is expected to be 0 and its y to equal the
        // ball's y.
        assertEquals(0, placed.x);
        assertEquals(manager.floatballY, placed.y);
        assertTrue(play.shown.get(play.shown.size() - 1).matches("web view: https://[^/]+/game-support/\\?gameId=gallenia&accessToken=\\w+"));
        // Choosing an item removes the menu from the window.
        assertFalse(windowViews().contains(menu));
        // The account item's credit is priced 0: it plays the rewarded ad.
        clickInMenu(R.id.account_item);
        // A zero-priced credit plays the ad, seen as a "show " log under the RewardedAd tag.
        assertTrue(ShadowLog.getLogsForTag("RewardedAd").stream().anyMatch(item -> item.msg.startsWith("show ")));
        clickInMenu(R.id.apk_item);
        assertTrue(play.shown.get(play.shown.size() - 1).matches("activity: android.intent.action.VIEW https://[^/]+/apk"));

        // Edits the config the server answers for gallenia: the ball is hidden on android and the
        // chat count is set to 2.
        JsonObject config = play.server.sdkConfig("gallenia");
        config.getAsJsonObject("showSdkBtn").addProperty("android", false);
        config.addProperty("chatMessage", 2);
        // Moving the looper clock 31 seconds on is expected to make the SDK fetch its config
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        play.pump();
        assertFalse(JGGSDK.isShowFloatBall());
        assertFalse(windowViews().contains(manager.getFloatBall()));
        // The chat count turns on the menu's red dot, even though the menu is closed.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.chat_red_dot).getVisibility());
    }

    @Test
    public void apiCallsAnswerWithTheServersStatusAndMessage() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // An unknown token gets the server's 401 and its message, delivered to the error callback
        // as a JGGError.
        JGGSDK.keepOnlineStatus("unknown-token", r -> result.set(r), e -> result.set(e));
        JGGError error = (JGGError) await(result);
        assertEquals(401, error.statusCode);
        assertEquals("session not found or expired", error.message);

        result.set(null);
        JGGSDK.verifyPurchase("tx-unknown", r -> result.set(r), e -> result.set(e));
        // An unknown transaction id gets 404 from the server.
        assertEquals(404, ((JGGError) await(result)).statusCode);

        result.set(null);
        new JGGHttpTask(r -> result.set(r)).execute();
        // The task hands its raw response text to the callback; trim drops surrounding whitespace.
        assertEquals("{\"str1\":\"a value\",\"str2\":\"another value\"}", ((String) await(result)).trim());
    }

    @Test
    public void hostProbingTakesTheFirstReachableCandidate() throws Exception {
        // Probing returns the first candidate that answers; the .invalid name is reserved and
        // never resolves, so the second candidate is taken.
        assertEquals("fallback-two.example",
                JGGPath.getOneOkUrl(Arrays.asList("no-such-host.invalid", "fallback-two.example"), "https", 4, 0));
        // Candidates that never answer cost a timed-out probe each, longer than five seconds in all.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket listens but never answers, so each probe against it waits out its
            // timeout.
            String stalled = "localhost:" + silent.getLocalPort();
            // Five stalled candidates come before the reachable one, and probing must carry on
            // past all of them.
            assertEquals("fallback-one.example", JGGPath.getOneOkUrl(
                    Arrays.asList(stalled, stalled, stalled, stalled, stalled, "fallback-one.example"), "https", 1, 0));
        }
        // The query asks for status 404, which checkUrl still counts as reachable, while 500 is
        // not.
        assertTrue(JGGPath.checkUrl("https", "fallback-one.example/dev/debug/debugGetEcho/?statusCode=404", 1000));
        assertFalse(JGGPath.checkUrl("https", "fallback-one.example/dev/debug/debugGetEcho/?statusCode=500", 1000));
    }

    private FloatMenu clickInMenu(int item) throws Exception {
        // The menu opens on a click of the ball, and the one-second idle lets it appear in the
        // window.
        FloatBallManager.getInstance().getFloatBall().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // get throws if no menu is shown, which fails the test.
        FloatMenu menu = (FloatMenu) windowViews().stream().filter(v -> v instanceof FloatMenu).findFirst().get();
        menu.findViewById(item).performClick();
        // pump prints what the item started, then a further second of idle lets delayed work run.
        play.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return menu;
    }

    private java.util.List<View> windowViews() {
        // Robolectric's shadow lists every view added to the activity's window manager, including
        // the ball and the menu.
        return ((ShadowWindowManagerImpl) Shadow.extract((WindowManagerImpl) play.activity.getWindowManager())).getViews();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each time, so it waits a
     * little over 10 seconds at most. It returns null if nothing arrived, which makes the caller's
     * cast or assert fail.
     */
    static Object await(AtomicReference<Object> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }
}
