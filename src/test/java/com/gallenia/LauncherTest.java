/*
 * Robolectric tests that start the app and its game through Play and then check what it logged,
 * what it showed and what it answered. Each test builds a new Play and calls start, which brings
 * up MainActivity and loads the game URL, before driving the game's calls or building more
 * activities. The logged helper searches Robolectric's captured log for a tag's message prefix, so
 * several checks rest on the exact log text of the engine and of Chaos. The list play.shown
 * records, in order, what reached the screen, the engine or the activity.
 */
package com.gallenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.selravan.game.sdk.SelravanSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1, 2 and 8: the app's start, the game's start, skip; and how Chaos picks a provider. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void appStartInitialisesThePlatformSdkFromTheManifest() {
        assertEquals("4242", SelravanSdk.getAppId());
        assertEquals("sandbox", SelravanSdk.getEnvironment());
        assertEquals("gallenia-consumer-key", SelravanSdk.getOAuthConsumer().getConsumerKey());
        assertEquals("com.gallenia.MainActivity", SelravanSdk.getGameMainActivityClassName());
    }

    @Test
    public void gameStartLoadsTheGameUrlAndRegistersTheGamesCalls() throws Exception {
        Play play = new Play();
        play.start();
        // The first shown entry is the engine loading the URL that the version server answered for
        // pid 102.
        assertEquals("engine: initialize http://center.beta.example:9000/client/?p=102", play.shown.get(0));
        for (String name : new String[] {"@onState", "@onError", "@onJSError", "login", "pay", "logout", "skip"}) {
            assertTrue(name, logged("EgretNativeAndroid", "setExternalInterface " + name));
        }
        assertTrue(logged("Chaos", "Get Channel:jgg"));
        // The back key is consumed (true) yet the activity keeps running, so back never closes the
        // game.
        assertTrue(play.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(play.activity.isFinishing());

        // The version server is asked off the UI thread: the activity is up before the reply.
        play.server.holdVersionReplies();
        MainActivity stalled = Robolectric.buildActivity(MainActivity.class).setup().get();
        // chaos stays null while the version reply is held, because it is set only after the game
        // URL arrives.
        assertNull(stalled.chaos);
        play.server.releaseVersionReplies();
        // The reply comes back off the UI thread, so pump is needed before chaos can be seen on
        // the activity.
        play.pump();
        assertNotNull(stalled.chaos);
    }

    @Test
    public void anUnreachableVersionServerLeavesAnEmptyGameUrlThatIsLoggedAndNothingStarts() throws Exception {
        Play play = new Play();
        play.start();
        play.server.stop();
        play.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        play.pump();
        assertTrue(logged("MainActivity", "can't find right game url"));
        // Only the first activity's initialize entry is in shown, so the failed lookup started no
        // engine.
        assertEquals(1, play.shown.size());
        assertEquals(null, play.activity.chaos);
    }

    @Test
    public void skipOpensTheMessageAsAUrl() throws Exception {
        Play play = new Play();
        play.start();
        play.call("skip", "https://store.example/app");
        assertTrue(play.shown.contains("activity: android.intent.action.VIEW https://store.example/app"));
    }

    @Test
    public void anUnknownPidChoosesNoProviderSoNothingIsAnswered() throws Exception {
        Play play = new Play();
        play.start();
        play.call("login", "{\"pid\":\"999\"}");
        play.call("pay", "{\"products\":[]}");
        play.call("logout", "");
        // Shown still holds just the engine's initialize entry: pid 999 chose no provider, so no
        // later call replied.
        assertEquals(1, play.shown.size());
    }

    /**
     * Returns true when any message logged under tag starts with prefix; a tag that logged nothing
     * gives false.
     */
    static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
