/*
 * Checks the home screen that MainActivity shows after sign-in. Each test signs in first and then
 * builds a fresh MainActivity from stored preferences. One test stores a saved notification and
 * checks the notification list, the empty-state text and the sign-in link, then checks which
 * activities the home icons and the toolbar menu item start. The other test stores no
 * notifications and marks the user as authenticated, then checks the empty-state text.
 */
package com.rallelin.boafocus2015.DashBoardData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.MyAgenda.MyAgenda;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The home screen. */
@RunWith(AppTestRunner.class)
public class DashBoardTest {

    private Application app;

    /**
     * Runs before each test, so every MainActivity built below starts on a signed-in home screen.
     */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
    }

    @Test
    public void homeListsNotificationsAndOpensMyAgendaAndAttachments() throws Exception {
        // The notification is stored as a JSON string with module 2 and an event from the server
        // data, so the home list has one entry to show.
        JSONObject event = StandIn.server().data.getJSONArray("events").getJSONObject(0);
        UserDataPreferences.saveNotificationList(app, Collections.singletonList(
                new JSONObject().put("updated_module", 2).put("message", "Updated").put("data", event).toString()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerNotification);
        // One saved notification gives an adapter count of 1, hides the "no result" text and still
        // shows the authentication link because saveIsAuth was not called.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.txtNoResult).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtUserOuthentication).getVisibility());

        // getNextStartedActivity takes the intents from the queue in order, so each click is
        // checked against the intent it just started.
        main.findViewById(R.id.imgMyAgenda).performClick();
        assertEquals(MyAgenda.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.imgAttachment).performClick();
        assertEquals(DashBoardAttachment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.itemAttachment, 0);
        assertEquals(DashBoardAttachment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNotificationsAndAnAuthenticatedUserHideListAndLink() throws Exception {
        // Marking the user as authenticated must hide the authentication link, and with no saved
        // notifications the empty text shows its fixed message.
        UserDataPreferences.saveIsAuth(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView noResult = (TextView) main.findViewById(R.id.txtNoResult);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals("No notification found", noResult.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.txtUserOuthentication).getVisibility());
    }
}
