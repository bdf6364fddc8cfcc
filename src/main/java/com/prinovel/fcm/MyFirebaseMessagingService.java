/*
 * Handles Firebase Cloud Messaging events: a new token is saved to private preferences under
 * regId, and each data message raises a stored notification count and is then routed on its
 * notify_type field. Types message and url post a big-text notification, image downloads a picture
 * for a big-picture notification, update records an update flag with a number taken from the
 * message, and anything else posts a standard notification. onMessageReceived sets the pushType
 * and session fields that the send methods read, so those methods must only run after it. Each
 * send method registers the same app-named channel and posts with a clock-based id.
 */
package com.prinovel.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prinovel.MainActivity;
import com.prinovel.R;
import com.prinovel.activity.MyOrderActivity;
import com.prinovel.activity.NotificationActivity;
import com.prinovel.session.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Reassigned from every incoming message; sendNotification compares it with "order" to pick
     * the screen and title.
     */
    private String pushType;
    /**
     * A fresh SessionManager is made per message; the send methods call isLoggedIn on it, so it
     * must be set before any of them runs.
     */
    private SessionManager session;

    /**
     * Called with each new registration token; the token is written under regId in the
     * Config.SHARED_PREF file, replacing any earlier one.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        storeRegIdInPref(s);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        String message = "";
        try {
            Log.e(TAG, "getData:push " + remoteMessage.getData().get("message"));
            Log.e(TAG, "getData: " + remoteMessage.getData());
            pushType = remoteMessage.getData().get("notify_type");
            // Double quotes are stripped from the text. If the message key is absent, replace
            // throws and the catch keeps message at its initial value, while pushType was already
            // read on the line above.
            message = remoteMessage.getData().get("message").replace("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count rises for every data message, including update messages that post nothing.
        session = new SessionManager(MyFirebaseMessagingService.this);
        session.setNotificationCount(session.getNotificationCount() + 1);
        // A missing notify_type is mapped to the empty string, so the switch never sees null and
        // falls to the default case.
        switch (pushType == null ? "" : pushType) {
            case "message":
                sendBigNotification(message);
                break;
            case "image":
                sendBigImageNotification(message, remoteMessage.getData().get("image"));
                break;
            case "url":
                sendBigNotification(message);
                break;
            case "update":
                // The message must hold a plain integer here, e.g. "42" stores true with 42;
                // parseInt throws NumberFormatException on any other text, and nothing here
                // catches it.
                session.setUpdateAvailable(true, Integer.parseInt(message));
                break;
            // Any other type, including order, and a message with no type get the standard
            // notification.
            default:
                sendNotification(message);
        }
    }

    /**
     * apply writes the edit to disk in the background and does not report failure.
     */
    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        editor.apply();
    }

    /**
     * A logged-in user goes to MyOrderActivity under the title Order Info for order pushes and to
     * NotificationActivity otherwise; a logged-out user goes to MainActivity. Example: pushType
     * "order" with no login opens MainActivity under the app name.
     */
    private void sendNotification(String message) {

        String pageTitle = "" + getResources().getString(R.string.app_name);
        Intent intent;
        if (session.isLoggedIn()) {
            if ("order".equals(pushType)) {
                pageTitle = "Order Info";
                intent = new Intent(this, MyOrderActivity.class);
            } else {
                intent = new Intent(this, NotificationActivity.class);
            }
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // Request code 0 with no flags: if a matching PendingIntent for an equal intent already
        // exists, the system returns that one instead of making a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                0);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(name.toString(), name, importance);
            mChannel.enableLights(true);
            // The channel is raised to high importance before it is registered; once a channel
            // with this id exists, calling createNotificationChannel again does not change its
            // importance.
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.MAGENTA);
            manager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_app))
                .setSmallIcon(R.drawable.logo_app)
                .setContentTitle(pageTitle)
                .setContentText(message)
                .setTicker("Ticker text")
                .setSubText("New Notification")
                .setContentIntent(pendingIntent)
                .setChannelId(getResources().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        Notification notification = builder.build();
        // The cast keeps the low 32 bits of the millisecond clock, so the id may be negative;
        // pushes arriving in different milliseconds get different ids and stack rather than
        // replace each other.
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    private void sendBigNotification(String message) {
        Context context = getBaseContext();
        // Both branches build the same intent, so login state does not change the target screen
        // here.
        Intent intent = session.isLoggedIn() ?
                new Intent(context, NotificationActivity.class) : new Intent(context, NotificationActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent, 0);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(name.toString(), name, importance);
            mChannel.enableLights(true);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.MAGENTA);
            notificationmanager.createNotificationChannel(mChannel);
        }
        // BigTextStyle lets the full message show when the notification is expanded, beyond the
        // single collapsed line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_app))
                .setSmallIcon(R.drawable.logo_app)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setTicker("Ticker text")
                .setSubText("New Message")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setChannelId(getResources().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
        Notification notification = mBuilder.build();
        notificationmanager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * The image is fetched on the calling thread before the notification is built; any exception
     * during the download leaves the bitmap null, and the notification is still posted.
     */
    private void sendBigImageNotification(String notificationMessage, String notificationImageUrl) {
        Bitmap notificationBitmap = null;
        try {
            notificationBitmap = getBitmapFromURL(notificationImageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context context = getBaseContext();
        Intent notificationIntent = session.isLoggedIn() ?
                new Intent(context, NotificationActivity.class) : new Intent(context, NotificationActivity.class);

        NotificationCompat.BigPictureStyle bigPicturestyle = new NotificationCompat.BigPictureStyle();
        bigPicturestyle.bigPicture(notificationBitmap)
                .build();
        PendingIntent notificationContentIntent = PendingIntent.getActivity(context,
                0, notificationIntent, 0);
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(name.toString(), name, importance);
            mChannel.enableLights(true);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.MAGENTA);
            notificationmanager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder;
        // Unlike the other builders this one sets no large icon, ticker or subtext; the picture
        // comes only from the big-picture style.
        notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo_app)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(notificationMessage)
                .setContentIntent(notificationContentIntent)
                .setStyle(bigPicturestyle)
                .setChannelId(getResources().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        Notification notification = notificationBuilder.build();
        notificationmanager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Blocks while it opens an HTTP connection and reads the whole body, so it must not run on the
     * main thread. Returns null on any IOException.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream is closed and the connection let go once the picture is read or fails.
            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null when the bytes are not an image it can decode, so
                // callers get null for both network and decoding failures.
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
