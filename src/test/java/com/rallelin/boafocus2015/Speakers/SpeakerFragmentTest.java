/*
 * Tests the speakers screen of MainActivity. A speaker whose image is false is added to the server
 * before launch, and the list must then show three speakers while CommonTables holds three rows.
 * Searches narrow the list regardless of case and rebind reused rows, and a row opens
 * SpeakerProfile, whose Facebook icon starts a view of the speaker's page.
 */
package com.rallelin.boafocus2015.Speakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The speakers, fetched and stored, searched, and one speaker's profile. */
@RunWith(AppTestRunner.class)
public class SpeakerFragmentTest {

    @Test
    public void speakersAreStoredSearchedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        // The added speaker has image set to the string false, which is the photo-less case
        // checked by the second search below.
        StandIn.server().data.getJSONArray("speakers").put(new JSONObject().put("id", "203").put("conference", "1")
                .put("name", "Dr. Zoya Khan").put("image", "false"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.openDrawerItem(main, R.id.drawerSpeakers);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recylerSpeaker);
        StandIn.waitUntil(() -> list.getChildCount() == 3);
        CommonTables tables = new CommonTables(app);
        tables.open();
        Cursor stored = tables.getSpeaker();
        // Three stored rows show that the fetched speakers were written to the table, not only
        // displayed.
        assertEquals(3, stored.getCount());
        stored.close();

        StandIn.search(main, "arjun");
        // A lowercase query matches a name written with capitals, so the search ignores case.
        StandIn.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Dr. Arjun Menon", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());

        // the row that showed a photo now shows a speaker who has none
        StandIn.search(main, "zoya");
        StandIn.waitUntil(() -> list.getChildCount() == 1);
        ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.imageViewSpeakerIcon);
        // The reused row must show the icon_user drawable rather than keep the previous speaker's
        // photo.
        assertEquals(R.drawable.icon_user, shadowOf(photo.getDrawable()).getCreatedFromResId());

        StandIn.search(main, "");
        StandIn.waitUntil(() -> list.getChildCount() == 3);
        // The click goes to the row's card view, which starts SpeakerProfile with the speaker's
        // JSON in the profile extra.
        StandIn.row(list, R.id.txtName, "Dr. Meera Iyer").findViewById(R.id.cardSpeakerListRow).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The profile is identified by its id field exactly as it appears in the JSON text.
        assertTrue(next.getStringExtra("profile").contains("\"id\":\"201\""));
        SpeakerProfile profile = Robolectric.buildActivity(SpeakerProfile.class, next).setup().get();
        assertEquals("Professor of Anaesthesia",
                ((TextView) profile.findViewById(R.id.txtSpeakerProfileSpecialization)).getText().toString());
        profile.findViewById(R.id.imageViewFaceBook).performClick();
        assertEquals("https://www.facebook.com/meera.iyer", shadowOf(profile).getNextStartedActivity().getDataString());
    }
}
