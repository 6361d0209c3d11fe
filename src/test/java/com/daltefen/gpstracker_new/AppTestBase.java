/*
 * Base for the Robolectric tests. Before each test it starts a TrackerServer on a free port and
 * points Global.SERVER_URL at it, makes AsyncTask work run at once, and runs SplashActivity so
 * that Global's preferences exist. The helpers type, click and open screens; each click or open
 * idles the main looper, so task results are delivered before the test asserts.
 */
package com.daltefen.gpstracker_new;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.daltefen.gpstracker_new.activities.LoginActivity;
import com.daltefen.gpstracker_new.activities.SplashActivity;
import com.daltefen.gpstracker_new.model.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;

import trackerserver.TrackerServer;

/** Runs each test against a fresh stub tracker server on localhost, from a fresh start of the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected TrackerServer server;

    @Before
    public void startServer() throws Exception {
        server = new TrackerServer(Paths.get("stubs/trackerserver/accounts.txt"));
        // Port 0 lets the server pick a free port, and the port it returns becomes the app's base
        // URL.
        Global.SERVER_URL = "http://localhost:" + server.start(0) + "/";
        // The tasks' background work runs at once; their results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device has an ANDROID_ID, which LoginActivity sends as "imei".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The splash sets Global.spGlobal and edGlobal and starts LoginActivity; the empty loop
        // drains every queued start, so nextStarted in a test sees only what that test caused.
        Robolectric.buildActivity(SplashActivity.class).setup();
        while (nextStarted() != null) {
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs everything posted to the main looper, including the AsyncTask results held back there.
     */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The activity that was started last, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; settling afterwards lets work started during
        // creation finish.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Logs in through the login screen and returns the intent that it started. */
    protected static Intent logIn(String username, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtUsername, username);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        return nextStarted();
    }
}
