/*
 * Checks the handling of a pushed GCM message from the broadcast to its results. Each payload is
 * sent as an ordered RECEIVE broadcast; the receiver must start GCMNotificationIntentService,
 * which the helper builds and runs directly on the same intent. The helper then finds the posted
 * notification whose ticker text matches the message and returns the intent saved in its content
 * PendingIntent. The tests check the stored event or quiz data, the saved notification list and
 * count, the badge on MainActivity, and the screen each module opens.
 */
package com.rallelin.boafocus2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.rallelin.boafocus2015.MyAgenda.SessionActivity;
import com.rallelin.boafocus2015.Notification.NotificationMessageView;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.boafocus2015.loginandupdate.UpdateProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A pushed GCM message, from the receiver to the stored data, the system notification and the badge. */
@RunWith(AppTestRunner.class)
public class GCMBroadcastReceiverTest {

    private Application app;
    /**
     * MainActivity is built before any push so that its static txtNotification badge exists when
     * the service updates it.
     */
    private MainActivity main;

    @Before
    public void signedInHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Delivers the payload as GCM would and runs the service the receiver starts. */
    private Intent push(JSONObject payload) {
        // The category is the app's package name, as for a GCM message addressed to this app, and
        // the payload is carried as a JSON string in the "message" extra.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("message", payload.toString());
        intent.addCategory(app.getPackageName());
        app.sendOrderedBroadcast(intent, null);
        // Idling the main looper delivers the broadcast, so the receiver has started the service
        // before the next intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        // The service is created and its handler called on the test thread, so its work is
        // complete when the call returns.
        Robolectric.buildService(GCMNotificationIntentService.class, service).create().get().onHandleIntent(service);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            // Notifications are matched by ticker text, so each push in a test needs its own
            // message to find the right one; if none matches, the helper fails.
            if (payload.optString("message").equals(String.valueOf(posted.tickerText))) {
                return shadowOf(posted.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification posted");
    }

    @Test
    public void sessionUpdateIsStoredNotifiedAndCounted() throws Exception {
        JSONObject event = StandIn.server().data.getJSONArray("events").getJSONObject(1);
        event.put("title", "Keynote moved to Hall C");
        // Module 2 carries a full event object whose title was changed, so the service must
        // overwrite the stored event with id "2".
        Intent opens = push(new JSONObject().put("updated_module", 2).put("message", "Session updated").put("data", event));

        // The notification opens SessionActivity with the event ID as the "eventId" string extra.
        assertEquals(SessionActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("2", opens.getStringExtra("eventId"));
        EventsDbAdapter events = new EventsDbAdapter(app);
        events.open();
        Cursor c = events.getEventDetail("2");
        assertTrue(c.moveToFirst());
        assertEquals("Keynote moved to Hall C", c.getString(c.getColumnIndex("title")));
        c.close();
        // One push adds one entry to the saved list and raises the count to 1, and the home badge
        // shows that count.
        assertEquals(1, UserDataPreferences.getNotificationList(app).size());
        assertEquals(1, UserDataPreferences.getNotificationCount(app));
        assertEquals(View.VISIBLE, MainActivity.txtNotification.getVisibility());
        assertEquals("1", MainActivity.txtNotification.getText().toString());
    }

    @Test
    public void otherModulesStoreQuizAnswersOrOpenTheirScreens() throws Exception {
        JSONArray answers = new JSONArray().put(new JSONObject().put("category", "690").put("id", "691")
                .put("que", "Which drug?").put("ans", "a").put("option", new JSONObject().put("a", "Propofol")));
        // Module 4 carries quiz rows; the one row under category 690 must be stored, and its
        // notification opens MainActivity.
        Intent quiz = push(new JSONObject().put("updated_module", 4).put("message", "New quiz").put("data", answers));
        assertEquals(MainActivity.class.getName(), quiz.getComponent().getClassName());
        CommonTables tables = new CommonTables(app);
        tables.open();
        assertEquals(1, tables.getTotalQuetion("690"));
        tables.close();

        // Module 0 is a plain message whose notification opens NotificationMessageView with the
        // text as an extra.
        Intent message = push(new JSONObject().put("updated_module", 0).put("message", "Dinner at 8"));
        assertEquals(NotificationMessageView.class.getName(), message.getComponent().getClassName());
        assertEquals("Dinner at 8", message.getStringExtra("message"));

        // A payload with is_member and no module sets the member flag and opens the profile screen
        // in member mode.
        Intent member = push(new JSONObject().put("is_member", true).put("message", "You are a member"));
        assertEquals(UpdateProfileActivity.class.getName(), member.getComponent().getClassName());
        assertTrue(member.getBooleanExtra("isMemberArea", false));
        assertTrue(UserDataPreferences.getIsMember(app));
        // After these three pushes the notification count is still 0.
        assertEquals(0, UserDataPreferences.getNotificationCount(app));
    }
}
