package com.gallenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.bravivio.androidsdk.WebViewActivity;
import com.gallenia.standin.Browser;
import com.gallenia.standin.StandInServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the app in Robolectric against the stand-in services, playing the engine's and the
 * browser's part. Each line on standard input, "<name> <message>", is a call from the game; it prints
 * the replies sent to the game and what the app shows. Run by ./play, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /** Everything printed, in order (the tests read it). */
    public final List<String> shown = new ArrayList<>();
    public MainActivity activity;
    public StandInServer server;
    /**
     * Counts of log lines and toasts already reported. report only handles entries added since.
     */
    private int logsSeen;
    private int toastsSeen;

    @Test
    public void play() throws Exception {
        System.out.println();
        start();
        System.out.println("ready: type <name> <message>, e.g. login {\"pid\":\"101\"}");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input and skips blank lines. A line without a space, e.g. "logout",
        // is a call with an empty message.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty()) {
                int space = line.indexOf(' ');
                call(space < 0 ? line : line.substring(0, space), space < 0 ? "" : line.substring(space + 1));
            }
        }
    }

    /** Starts the stand-in server with the manifest's OAuth key and secret, then the launcher. */
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // The server must accept the key and secret the app signs with, so both come from the
        // manifest meta-data.
        server = StandInServer.start(metaData.getString("sdk_ck"), metaData.getString("sdk_cs"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the launch settle before the first call.
        pump();
    }

    /** A call from the game, then whatever follows from it. */
    public void call(String name, String message) throws Exception {
        send(name, message);
        pump();
    }

    /** A call from the game, leaving the main looper to the caller. */
    public void send(String name, String message) {
        activity.nativeAndroid.callFromGame(name, message);
    }

    /** Runs the main looper until nothing new has happened, nor any AsyncTask run, for two seconds, printing what happened. */
    public void pump() throws Exception {
        long quietSince = System.currentTimeMillis();
        // Two quiet seconds end the wait. Each new event or running AsyncTask restarts the count,
        // so steady activity keeps it looping.
        while (System.currentTimeMillis() - quietSince < 2000) {
            shadowOf(Looper.getMainLooper()).idle();
            // AsyncTask work runs on real threads that idling the looper cannot see. Their results
            // post back to the main looper, so active tasks count as activity.
            if (report() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                quietSince = System.currentTimeMillis();
            }
            // Gives those threads time to post before the next idle.
            Thread.sleep(10);
        }
    }

    private boolean report() throws Exception {
        boolean happened = false;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EgretNativeAndroid");
        for (; logsSeen < logs.size(); logsSeen++) {
            String msg = logs.get(logsSeen).msg;
            // Only these two kinds of engine log are printed, but any new engine line counts as
            // activity.
            if (msg.startsWith("initialize ") || msg.startsWith("callExternalInterface ")) {
                show("engine: " + msg);
            }
            happened = true;
        }
        Application app = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast text is read from the shadow's private field.
            show("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
            happened = true;
        }
        // Drains every started activity. A web view is built and driven by Browser; any other
        // activity is only printed.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            happened = true;
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
                show("web view: " + intent.getStringExtra("uri"));
                Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
                String result = Browser.run(page);
                if (result != null) {
                    show("page hands back: " + result);
                }
            } else {
                show("activity: " + intent.getAction() + " " + intent.getDataString());
            }
        }
        return happened;
    }

    /** The message of the latest reply to the game under that name. */
    public String lastReply(String name) {
        // Matches the lines printed by report for that name. It searches backwards, so the latest
        // reply wins.
        String prefix = "engine: callExternalInterface " + name + " ";
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).startsWith(prefix)) {
                return shown.get(i).substring(prefix.length());
            }
        }
        throw new AssertionError("no " + name + " in " + shown);
    }

    private void show(String line) {
        shown.add(line);
        System.out.println(line);
    }
}
