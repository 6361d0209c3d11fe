/*
 * Drives MyFirebaseMessagingService directly with data messages and checks, through Robolectric
 * shadows, whether it vibrates, plays the alarm clip and posts notification 1 that opens
 * SplashActivity. It also checks that the service honours the "appalert" flag saved by
 * Home_SettingsActivity.
 */
package com.daltefen.gpstracker_new.FCMUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.daltefen.gpstracker_new.AppTestBase;
import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.activities.SplashActivity;
import com.daltefen.gpstracker_new.activities.home.Home_SettingsActivity;
import com.daltefen.gpstracker_new.model.Global;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class PushAlertTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void knowTheAlarmClip() {
        // The service keeps its player in a static field, so the field is cleared to keep one
        // test's player out of the next test.
        MyFirebaseMessagingService.mp = null;
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; this
        // declares the alarm resource as 16000 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(16000, 0));
    }

    private static void push(String sound) {
        Map<String, String> data = new HashMap<>();
        data.put("body", "KA01AB1234 is overspeeding");
        if (sound != null) {
            data.put("sound", sound);
        }
        // Calls onMessageReceived on the test thread, then settles so that anything it posted to
        // the main looper runs.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        settle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification posted() {
        return shadowOf(notifications()).getNotification(1);
    }

    private long vibrated() {
        // The total milliseconds the shadow vibrator was asked for; 0 when it never vibrated.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void vibrationCodeVibratesAndPostsTheNotification() {
        // Sound code "4" is expected to vibrate for 500 ms and to post the body under the app's
        // name.
        push("4");
        assertEquals(500, vibrated());
        Notification notification = posted();
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("KA01AB1234 is overspeeding", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void clipCodePlaysFromFifteenSecondsIn() {
        // Code "1" plays the alarm clip and does not vibrate.
        push("1");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MyFirebaseMessagingService.mp).getState());
        assertEquals(15000, MyFirebaseMessagingService.mp.getCurrentPosition());
        assertEquals(0, vibrated());
        assertEquals("KA01AB1234 is overspeeding", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The 16000 ms clip started at 15000 ms has 1000 ms left, so two idle seconds pass its
        // end; the player is then expected to be released (END).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(MyFirebaseMessagingService.mp).getState());
    }

    @Test
    public void alertSoundOffInSettingsVibratesInstead() {
        Home_SettingsActivity settings = open(Home_SettingsActivity.class);
        // The box starts checked by default, so one click turns "appalert" off.
        click(settings, R.id.chkAlertSound);
        assertFalse(Global.spGlobal.getBoolean("appalert", true));
        push("1");
        // With the sound off, the service is expected to create no player at all.
        assertNull(MyFirebaseMessagingService.mp);
        assertEquals(500, vibrated());
    }

    @Test
    public void messageWithoutSoundGetsTheDefaultSoundAfterASilentOne() {
        // A silent push comes first, so the next push without a sound key must not reuse that
        // silence; its channel is expected to carry a sound.
        push("4");
        push(null);
        assertEquals("KA01AB1234 is overspeeding", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notifications().getNotificationChannel(posted().getChannelId()).getSound());
    }
}
