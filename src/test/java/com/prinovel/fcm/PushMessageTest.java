/*
 * Drives the app's push service with hand-made data messages under Robolectric and checks three
 * things: the notifications it posts, the token and update values it stores, and the topics
 * MainActivity subscribes to for guests and for signed-in users. send() builds the data bundle and
 * moves the main looper's clock forward. It then compares the notification manager's list before
 * and after onMessageReceived, so each call returns only the notification that message caused. The
 * SessionManager state a test sets (login, logout) decides which screen a posted notification
 * opens. The list test starts NotificationActivity from a posted notification's intent, swipes the
 * top row away and brings it back with the snackbar's UNDO, taking a screenshot at each stage.
 */
package com.prinovel.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.prinovel.AppTest;
import com.prinovel.MainActivity;
import com.prinovel.R;
import com.prinovel.activity.MyOrderActivity;
import com.prinovel.activity.NotificationActivity;
import com.prinovel.adapter.NotificationAdapter;
import com.prinovel.model.NotificationDTO;
import com.prinovel.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Push messages become notifications, topics follow the login, and the notification list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PushMessageTest extends AppTest {

    /**
     * The Robolectric application; every SharedPreferences and NotificationManager read below goes
     * through it, so the tests see what the service wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built through Robolectric so its create() lifecycle runs; JUnit makes a new test instance
     * per test method, so each test gets its own service.
     */
    private final MyFirebaseMessagingService service =
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    private Notification send(String type, String message, String image) {
        Bundle data = new Bundle();
        data.putString("notify_type", type);
        data.putString("message", message);
        data.putString("image", image);
        // Notification ids come from the clock: each message gets its own moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Snapshot taken before the message so that removeAll can subtract every earlier
        // notification, leaving only the new one even after several have been posted in the same
        // test.
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> now = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        now.removeAll(posted);
        // get(0) relies on one message posting at most one notification.
        return now.isEmpty() ? null : now.get(0);
    }

    /**
     * Class name of the activity that the notification's content PendingIntent would start, read
     * from Robolectric's saved intent; this throws NullPointerException if that intent names no
     * component.
     */
    private static String opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void eachTypePostsItsNotificationAndIsCounted() {
        // onNewToken is called directly, as the push server would. The token is expected under
        // regId in the preferences file named by the app's fcm Config class, which is written out
        // in full because the bare name Config means Robolectric's annotation in this file.
        service.onNewToken("token-1");
        assertEquals("token-1", context.getSharedPreferences(com.prinovel.fcm.Config.SHARED_PREF, 0).getString("regId", null));

        // Signed in, so the "order" message below opens MyOrderActivity; the logout near the end
        // checks the other branch.
        new SessionManager(context).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
        // The body holds double quotes, and the big text is expected without them: Say "hi"
        // becomes Say hi.
        Notification n = send("message", "Say \"hi\"", null);
        assertEquals("Prinovel", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Say hi", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(NotificationActivity.class.getName(), opens(n));

        n = send("url", "Weekend sale", null);
        assertEquals("Weekend sale", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(NotificationActivity.class.getName(), opens(n));

        // The picture URL points at the server's /img/ path. A set EXTRA_PICTURE shows the picture
        // was fetched and decoded, and this type carries its text in EXTRA_TEXT rather than
        // EXTRA_BIG_TEXT.
        n = send("image", "New tea", server.baseUrl() + "/img/tea.png");
        assertEquals("New tea", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(NotificationActivity.class.getName(), opens(n));

        n = send("order", "Order ORD1002 shipped", null);
        assertEquals("Order Info", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Order ORD1002 shipped", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MyOrderActivity.class.getName(), opens(n));

        n = send("other", "Hello", null);
        assertEquals("Prinovel", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationActivity.class.getName(), opens(n));
        // A message without a type is shown as any other.
        n = send(null, "No type", null);
        assertEquals("No type", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationActivity.class.getName(), opens(n));

        // An update posts nothing; it keeps the flag and the version.
        assertEquals(6, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Six notifications are already posted (message, url, image, order, other and the untyped
        // one), and the update must leave that number unchanged.
        send("update", "7", null);
        assertEquals(6, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // prinovel_session is read directly, so the keys update_available and update_version must
        // match what SessionManager writes.
        SharedPreferences session = context.getSharedPreferences("prinovel_session", 0);
        assertTrue(session.getBoolean("update_available", false));
        assertEquals(7, session.getInt("update_version", 0));
        assertEquals(7, new SessionManager(context).getNotificationCount());

        // Signed out, an order message opens the dashboard.
        new SessionManager(context).logoutUser();
        n = send("order", "Order placed", null);
        assertEquals("Prinovel", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), opens(n));
        // Only the one message sent after logoutUser is counted, so logging out resets the count.
        assertEquals(1, new SessionManager(context).getNotificationCount());
    }

    @Test
    public void topicsFollowTheLoginState() {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList("global", "update", "free_user")));

        new SessionManager(context).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList("global", "update")));
        // The second launch, signed in, must drop free_user and keep the shared topics in the same
        // set the guest launch filled.
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("free_user"));
    }

    /**
     * Reads tv_message of the row at adapter position 0; this throws NullPointerException if no
     * view holder is laid out there.
     */
    private static String firstRowText(RecyclerView rows) {
        return ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_message)).getText().toString();
    }

    /** Drags the row at the top leftwards across most of the list, as a finger would. */
    private static void swipeFirstRowLeft(RecyclerView rows) {
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // Vertical centre of the row, so every event of the drag stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Every event carries this down time, as the events of one gesture must.
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rows.getWidth() * 0.9f, y, 0));
        // Ten moves of 8% of the width each take the finger from 90% to 10% (0.9 − 0.08 × 10 =
        // 0.1). The looper clock moves 16 ms before each move, so the event times rise as they
        // would in a real drag.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, rows.getWidth() * (0.9f - 0.08f * i), y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rows.getWidth() * 0.1f, y, 0));
    }

    @Test
    public void listShowsTheSeedAndASwipeCanBeUndone() throws Exception {
        new SessionManager(context).setLoginSession("1", "Asha", "Verma", "9876543210", "asha@example.com");
        // Posting a message first gives a real content intent to start NotificationActivity with,
        // the same path a tap on the notification takes.
        Notification n = send("message", "Welcome", null);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.recycler_notification);
        // The rows are waited for rather than read straight after setup; four are expected before
        // any row is inspected.
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        settle(1000);
        screenshot(activity, "notifications");
        assertEquals("Welcome! Your first order ships free.", firstRowText(rows));
        // The third row is expected to show its picture.
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView).getVisibility());

        // Removing the top row should leave three rows, with the former second row moving up to
        // position 0.
        swipeFirstRowLeft(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        settle(500);
        screenshot(activity, "notifications_swiped");
        assertEquals("Your order ORD1002 has been placed.", firstRowText(rows));
        // snackbar_action is the id of the Snackbar's action button; its label must read UNDO.
        View undo = activity.findViewById(R.id.snackbar_action);
        assertEquals("UNDO", ((TextView) undo).getText().toString());

        // Undo is expected to put the removed row back at position 0, giving four rows again.
        undo.performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        settle(500);
        screenshot(activity, "notifications_undone");
        assertEquals("Welcome! Your first order ships free.", firstRowText(rows));
    }

    /**
     * A message-type row whose created date is the given day, formatted yyyy-MM-dd, the form the
     * adapter's date label is tested on.
     */
    private static NotificationDTO note(Calendar day) {
        NotificationDTO dto = new NotificationDTO();
        dto.setTitle("Hello");
        dto.setNotify_type("message");
        // Locale.getDefault() is used here and for the expected label at the end, so the test
        // holds under any default locale.
        dto.setIsCreated(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()));
        return dto;
    }

    @Test
    public void onlyTodaysDateReadsToday() {
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recycler_notification);
        // A new adapter with exactly two rows replaces whatever the activity loaded, so the labels
        // depend only on these two dates.
        rows.setAdapter(new NotificationAdapter(activity, new ArrayList<>(Arrays.asList(note(Calendar.getInstance()), note(yearAgo)))));
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt goes by view order, which matches adapter order here because the list has not
        // been scrolled.
        assertEquals("Today", ((TextView) rows.getChildAt(0).findViewById(R.id.timeLabel)).getText().toString());
        // Any date other than today must be shown as dd LLL yyyy, where LLL is the stand-alone
        // short month name.
        assertEquals(new SimpleDateFormat("dd LLL yyyy", Locale.getDefault()).format(yearAgo.getTime()),
                ((TextView) rows.getChildAt(1).findViewById(R.id.timeLabel)).getText().toString());
    }
}
