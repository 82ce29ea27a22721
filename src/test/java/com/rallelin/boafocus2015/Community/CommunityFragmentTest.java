/*
 * Signs in, installs FakeContacts so saved contacts can be read back, and opens the committee
 * screen, then checks that the two members reach both the list and the committee table. Searching
 * narrows the list to one member, whose number and email rows start dial and mail intents and
 * whose popup saves a contact.
 */
package com.rallelin.boafocus2015.Community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.FakeContacts;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.db.CommitteeDbAdapter;
import com.rallelin.missicon2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The committee, fetched into the committee table, searched, called, mailed and saved to contacts. */
@RunWith(AppTestRunner.class)
public class CommunityFragmentTest {

    @Test
    public void committeeIsStoredSearchedAndActedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        FakeContacts contacts = FakeContacts.install();
        MainActivity main = StandIn.launchOffline(app);
        StandIn.openDrawerItem(main, R.id.drawerCommittee);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recylerCommunity);
        // The list fills after launch, so the test waits for both rows before reading the table.
        StandIn.waitUntil(() -> list.getChildCount() == 2);
        CommitteeDbAdapter table = new CommitteeDbAdapter(app);
        table.open();
        assertEquals(2, table.getMemberList().size());

        StandIn.search(main, "rahul@");
        // A partial email is enough to leave a single row.
        StandIn.waitUntil(() -> list.getChildCount() == 1);
        View rahul = list.getChildAt(0);
        // txtContactExmember1 is hidden for this member.
        assertEquals(View.GONE, rahul.findViewById(R.id.txtContactExmember1).getVisibility());
        rahul.findViewById(R.id.txtContactExmember).performClick();
        assertEquals("tel:9822222222", shadowOf(main).getNextStartedActivity().getDataString());
        rahul.findViewById(R.id.txtEmailExmember).performClick();
        assertEquals("mailto:rahul@mail.example", shadowOf(main).getNextStartedActivity().getDataString());

        rahul.findViewById(R.id.imgShowPopup).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btnAddToContact).performClick();
        // Entries 1 to 3 of the saved contact carry the name, number and email in data1; entry 0
        // is not checked.
        assertEquals("Contact Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Dr. Rahul Deshmukh", contacts.added.get(1).getAsString("data1"));
        assertEquals("9822222222", contacts.added.get(2).getAsString("data1"));
        assertEquals("rahul@mail.example", contacts.added.get(3).getAsString("data1"));
    }
}
