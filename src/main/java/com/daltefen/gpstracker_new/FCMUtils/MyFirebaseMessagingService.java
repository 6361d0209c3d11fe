/*
 * Turns each incoming Firebase data message into a system notification that opens SplashActivity
 * when tapped, with an alert chosen by the message's "sound" field. onMessageReceived reads "body"
 * and "sound", then plays a bundled clip through playAudio, vibrates, or does neither, and passes
 * sendNotification either 0 (silent) or 1 (default sound). playAudio reads the "appalert" flag
 * through the field sp, which onMessageReceived sets first, and keeps the current player in the
 * static mp. sendNotification posts every notification with ID 1, so each new message replaces the
 * one shown before.
 */
package com.daltefen.gpstracker_new.FCMUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.daltefen.gpstracker_new.R;
import com.daltefen.gpstracker_new.activities.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Preferences handle for the "user_info" file, assigned at the start of each onMessageReceived
     * call and read by playAudio; it stays null until the first message arrives, so playAudio must
     * not run before that.
     */
    SharedPreferences sp;

    public static final String ORDER_CONFIRMED = "ORDER_CONFIRMED";
    public static final String ORDER_CANCELLED = "ORDER_CANCELLED";
    public static final String ORDER_COMPLETED = "ORDER_COMPLETED";

    /**
     * Static, so it is shared by every instance of the service and holds the player created most
     * recently.
     */
    static MediaPlayer mp;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            // Mode 0 is Context.MODE_PRIVATE.
            sp = getSharedPreferences("user_info", 0);

            Intent intent = new Intent(this, SplashActivity.class);
            // With CLEAR_TOP, if SplashActivity is already in the task, the activities above it
            // are closed instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ONE_SHOT lets this PendingIntent fire only once, so the notification launches
            // the app on the first tap only.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
            // The title is always the app name; the payload supplies only the body text.
            String title = getResources().getString(R.string.app_name);

            Map<String, String> row = remoteMessage.getData();
            // A message without a "body" key yields null here, which is passed on unchanged as the
            // notification text.
            String message = row.get("body");

            // The "sound" field selects which alert accompanies the notification
            String soundName = row.get("sound");
            // Mapping null to "" keeps the equals checks below from throwing and sends such
            // messages to the default branch.
            if (soundName == null)
                soundName = "";

            // Codes "1"-"3" and "5"-"8" play a bundled clip and pass nType 0, so the notification
            // itself stays silent. "4" vibrates for 500 ms instead. Any other value, or none, gets
            // the default notification sound (nType 1).
            if (soundName.equals("1")) {
                playAudio(this, "alarm.mp3");

                sendNotification(pendingIntent, title, message, 0);
            } else if (soundName.equals("2")) {
                playAudio(this, "carstart.mp3");
                sendNotification(pendingIntent, title, message, 0);
            } else if (soundName.equals("3")) {
                playAudio(this, "notification1.mp3");

                sendNotification(pendingIntent, title, message, 0);
            } else if (soundName.equals("4")) {
                Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                // This vibrates directly rather than going through playAudio, so the "appalert"
                // setting has no effect on code "4".
                vibrator.vibrate(500);
                sendNotification(pendingIntent, title, message, 0);

            } else if (soundName.equals("5")) {
                playAudio(this, "attention.mp3");
                sendNotification(pendingIntent, title, message, 0);
            } else if (soundName.equals("6")) {
                playAudio(this, "car_alarm.mp3");
                sendNotification(pendingIntent, title, message, 0);
            } else if (soundName.equals("7")) {
                playAudio(this, "car_lock.mp3");
                sendNotification(pendingIntent, title, message, 0);
            } else if (soundName.equals("8")) {
                playAudio(this, "engine_start2.mp3");
                sendNotification(pendingIntent, title, message, 0);
            } else {

                // nType 1 selects the sounding channel and the default ringtone in
                // sendNotification.
                sendNotification(pendingIntent, title, message, 1);
            }

        } catch (Exception e) {
            // Any failure is only logged, and the message is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Plays the named raw clip when "appalert" is on and otherwise vibrates for 500 ms instead; it
     * returns as soon as playback starts.
     */
    public void playAudio(Context cxt, String fileName) {
        // The flag defaults to true, so sound plays unless the preference was explicitly stored as
        // false.
        boolean bSoundAlert = sp.getBoolean("appalert", true);

        if (bSoundAlert == true) {


            try {

                // Names are matched ignoring case. A name not listed here leaves mp unchanged, so
                // start() acts on the previous player (released once it completed), or throws
                // NullPointerException if none has been created yet.
                if (fileName.equalsIgnoreCase("alarm.mp3")) {
                    // If MediaPlayer.create fails it returns null, and the resulting
                    // NullPointerException is not caught here but reaches the catch in
                    // onMessageReceived, which drops the notification.
                    mp = MediaPlayer.create(cxt, R.raw.alarm);
                    // Playback of the alarm clip starts 15000 ms (15 s) into it; the notification1
                    // and carstart clips start at 1000 ms, and the rest start at the beginning.
                    mp.seekTo(15000);
                } else if (fileName.equalsIgnoreCase("notification1.mp3")) {
                    mp = MediaPlayer.create(cxt, R.raw.notification1);
                    mp.seekTo(1000);
                } else if (fileName.equalsIgnoreCase("carstart.mp3")) {
                    mp = MediaPlayer.create(cxt, R.raw.carstart);
                    mp.seekTo(1000);
                } else if (fileName.equalsIgnoreCase("attention.mp3")) {
                    mp = MediaPlayer.create(cxt, R.raw.attention);
                } else if (fileName.equalsIgnoreCase("car_alarm.mp3")) {
                    mp = MediaPlayer.create(cxt, R.raw.car_alarm);
                } else if (fileName.equalsIgnoreCase("car_lock.mp3")) {
                    mp = MediaPlayer.create(cxt, R.raw.car_lock);
                } else if (fileName.equalsIgnoreCase("engine_start2.mp3")) {
                    mp = MediaPlayer.create(cxt, R.raw.engine_start2);
                }

                // Each player is released when its clip ends.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                // start() only begins playback, so the player is released later in the completion
                // listener rather than in this method.
                mp.start();


            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // With sound alerts turned off, a 500 ms vibration stands in for the clip.
            Vibrator vibrator = (Vibrator) cxt.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
        }


    }

    /**
     * Builds and posts the notification; nType 1 gives it the default sound and any other value
     * makes it silent while keeping vibration and lights.
     */
    private void sendNotification(PendingIntent pendingIntent, String title, String messageBody, int nType) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only on API 26+. Re-creating an existing channel ID does not change its
        // sound or importance, so the silent notifications have a channel of their own.
        String NOTIFICATION_CHANNEL_ID = nType == 1 ? "my_channel_id_01" : "my_channel_id_silent";

        // Below API 26 there are no channels, and the builder's defaults and sound alone decide
        // how the notification alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // IMPORTANCE_MAX lets the notification make noise and appear as a heads-up alert.
            int importance = NotificationManager.IMPORTANCE_MAX;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", importance);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms
            // again.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);

            if (nType != 1)
                notificationChannel.setSound(null, null);

            // createNotificationChannel runs on every message; after the first call the channel
            // already exists.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // On devices below API 26 the channel ID given here is ignored.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        notificationBuilder.setAutoCancel(true)
                .setDefaults(nType == 1 ? Notification.DEFAULT_ALL : Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Hearty365")
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentIntent(pendingIntent)
                .setContentInfo("Info");

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (nType == 1)
            notificationBuilder.setSound(defaultSoundUri);
        else
            notificationBuilder.setSound(null);

        // The fixed ID 1 means a new message replaces the current notification instead of adding
        // another one.
        notificationManager.notify(1, notificationBuilder.build());
    }


}
