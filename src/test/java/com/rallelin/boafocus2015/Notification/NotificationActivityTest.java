/*
 * Checks the notification badge on MainActivity and the NotificationActivity list. The first test
 * stores two notifications, one of updated_module 2 carrying an event and one of module 0 with
 * only a message, and shows a count of 2 through a broadcast. It follows the badge into the list,
 * which clears the count and hides the badge, and each row then opens SessionActivity or
 * NotificationMessageView depending on its module. The second test stores 41 rows and scrolls so
 * that row views are reused, then checks every visible row's third_txt.
 */
package com.rallelin.boafocus2015.Notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.MyAgenda.SessionActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The badge, the notifications screen and what its rows open. */
@RunWith(AppTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void badgeOpensTheListWhichClearsTheCountAndOpensEachRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        // The event at index 2 becomes the data of the module 2 notification. Its id is 3 and its
        // title is the one checked in the first row.
        JSONObject event = StandIn.server().data.getJSONArray("events").getJSONObject(2);
        UserDataPreferences.saveNotificationList(app, Arrays.asList(
                new JSONObject().put("updated_module", 2).put("message", "Moved").put("data", event).toString(),
                new JSONObject().put("updated_module", 0).put("message", "Dinner at 8").toString()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home screen shows the list itself and clears the count; two pushes arrive after it
        UserDataPreferences.saveNotificationCount(app, 2);
        // The NotificationUpdated broadcast makes the launcher show the stored count. Idling the
        // looper delivers it before the badge is read.
        app.sendBroadcast(new Intent("NotificationUpdated"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2", MainActivity.txtNotification.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.txtNotification.getVisibility());

        ((View) MainActivity.txtNotification.getParent()).performClick();
        // The badge's parent view takes the click, which starts NotificationActivity; the screen
        // is built here from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
        // Opening the screen resets the stored count to 0 and hides the static badge view in
        // MainActivity.
        assertEquals(0, UserDataPreferences.getNotificationCount(app));
        assertEquals(View.GONE, MainActivity.txtNotification.getVisibility());

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerNotification);
        assertEquals(2, list.getChildCount());
        // A module 2 row shows the event's title in first_bold rather than the message text.
        assertEquals("Workshop: Difficult airway", ((TextView) list.getChildAt(0).findViewById(R.id.first_bold)).getText().toString());
        list.getChildAt(0).performClick();
        Intent session = shadowOf(screen).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("3", session.getStringExtra("eventId"));

        // The module 0 row carries no data, so its click passes only the message text to
        // NotificationMessageView.
        list.getChildAt(1).performClick();
        Intent message = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationMessageView.class.getName(), message.getComponent().getClassName());
        assertEquals("Dinner at 8", message.getStringExtra("message"));
    }

    /**
     * One module 4 row comes first, followed by 40 module 2 rows. Scrolling down therefore rebinds
     * the view that first showed the module 4 row to event rows.
     */
    @Test
    public void aReusedQuizRowGivesBackTheUpdateTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        JSONObject event = StandIn.server().data.getJSONArray("events").getJSONObject(2);
        List<String> rows = new ArrayList<String>();
        rows.add(new JSONObject().put("updated_module", 4).put("message", "New quiz").toString());
        for (int i = 0; i < 40; i++) {
            rows.add(new JSONObject().put("updated_module", 2).put("message", "Moved").put("data", event).toString());
        }
        UserDataPreferences.saveNotificationList(app, rows);
        // MainActivity is set up before the notification screen, which is then built without an
        // intent of its own.
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerNotification);
        // Forty scrolls of 100 pixels each, with the looper idled after every scroll, so reused
        // rows are rebound between steps.
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, 100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Every row left on screen must show third_txt, whatever row its view was last bound to.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.third_txt).getVisibility());
        }
    }
}
