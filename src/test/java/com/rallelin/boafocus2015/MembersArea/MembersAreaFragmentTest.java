/*
 * Drives the directory screen of MainActivity against StandInServer in one ordered pass. It signs
 * in, opens the directory drawer item and waits for the list to fill, then checks a row's letter
 * badge and dial intent, a number search, a refresh that picks up a user added to the server, and
 * a refresh whose server call fails. The list, the MembersDbAdapter table and the server's data
 * carry over from step to step, so each check depends on the state the previous step left.
 */
package com.rallelin.boafocus2015.MembersArea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.customcontroll.RoundedLetterView;
import com.rallelin.boafocus2015.db.MembersDbAdapter;
import com.rallelin.missicon2015.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The e-directory, fetched into the delegates table, searched by number and refreshed. */
@RunWith(AppTestRunner.class)
public class MembersAreaFragmentTest {

    @Test
    public void directoryIsStoredSearchedAndRefreshed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        StandInServer server = StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.openDrawerItem(main, R.id.drawerDirectory);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recylerEvents);
        // Four rows are expected from the seed users. waitUntil idles the main looper again and
        // again, so posted results reach the list, and fails after 20 seconds.
        StandIn.waitUntil(() -> list.getChildCount() == 4);
        View asha = list.getChildAt(0);
        assertEquals("A", ((RoundedLetterView) asha.findViewById(R.id.rlv_name_view)).getTitleText());
        // Tapping the contact view starts an activity whose data is a tel: URI built from the
        // row's cell number.
        asha.findViewById(R.id.txtContactExmember1).performClick();
        assertEquals("tel:9876500000", shadowOf(main).getNextStartedActivity().getDataString());

        StandIn.search(main, "0103");
        StandIn.waitUntil(() -> list.getChildCount() == 1);
        // Clearing the query brings back the full list before the refresh, so the later count of
        // five covers every row.
        StandIn.search(main, "");

        // A fifth user is added to the server's data, so only a refresh that fetches again can
        // raise both the list and the table to five.
        server.data.getJSONArray("users").put(new JSONObject().put("id", "105").put("name", "Zoya Ali")
                .put("cell", "9000000105").put("email", "zoya@mail.example"));
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.itemRefresh, 0);
        StandIn.waitUntil(() -> "List is refereshed.".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.waitUntil(() -> list.getChildCount() == 5);
        MembersDbAdapter table = new MembersDbAdapter(app);
        table.open();
        // The table count shows that the refresh stored the new user, not only displayed it.
        assertEquals(5, table.getMemberList().size());

        server.data = null; // the server fails before it answers
        toolbar.getMenu().performIdentifierAction(R.id.itemRefresh, 0);
        // Waits for an alert titled Error. The list must still hold its five rows afterwards, so a
        // failed refresh keeps what is already shown.
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("Unable to connect Server.\nPlease try after some time.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(5, list.getChildCount());
    }
}
