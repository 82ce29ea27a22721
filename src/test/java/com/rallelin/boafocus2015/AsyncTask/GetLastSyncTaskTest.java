/*
 * Checks that launching MainActivity runs a full sync into the local tables and that a later
 * launch applies only server changes newer than the stored last-sync time: edits, deletions and a
 * new question category. A last round with an unreadable meal checks that the last-sync time is
 * then left unchanged.
 */
package com.rallelin.boafocus2015.AsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommitteeDbAdapter;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.db.EventsDbAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The background sync that MainActivity starts. */
@RunWith(AppTestRunner.class)
public class GetLastSyncTaskTest {

    /**
     * True when any syncBroadcast has been sent and the stored last-sync time is past after; the
     * time check does not depend on which intent matched, so one such broadcast is enough.
     */
    private boolean synced(Application app, long after) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().equals("syncBroadcast") && UserDataPreferences.getLastSync(app) > after) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchSyncsEverythingThenOnlyWhatChangedSince() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        StandInServer server = StandIn.server();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Zero as the bound accepts any first sync that stored a time.
        StandIn.waitUntil(() -> synced(app, 0));

        EventsDbAdapter events = new EventsDbAdapter(app);
        events.open();
        assertEquals(4, events.getCount());
        CommitteeDbAdapter committee = new CommitteeDbAdapter(app);
        committee.open();
        assertEquals(2, committee.getMemberList().size());
        CommonTables tables = new CommonTables(app);
        tables.open();
        assertTrue(tables.getMealId("402").moveToFirst());

        long firstSync = UserDataPreferences.getLastSync(app);
        // One millisecond ahead, so these changes are dated strictly after the first sync's time.
        long now = System.currentTimeMillis() + 1;
        JSONObject moved = server.data.getJSONArray("events").getJSONObject(2);
        moved.put("title", "Workshop moved").put("updated_at", now);
        // Deletions travel in the deleted object, one array per kind, each entry an id with its
        // deleted_at.
        server.data.getJSONObject("deleted").getJSONArray("event").put(new JSONObject().put("id", "4").put("deleted_at", now));
        server.data.getJSONObject("deleted").getJSONArray("meal").put(new JSONObject().put("id", "402").put("deleted_at", now));
        // A new category 603 with two questions, which later show up as two answer rows.
        server.data.getJSONArray("queAns").put(new JSONObject()
                .put("category", new JSONObject().put("id", "603").put("name", "Feedback"))
                .put("questions", new JSONArray()
                        .put(new JSONObject().put("id", "631").put("category_id", "603").put("que", "Any remarks?").put("ans", "1"))
                        .put(new JSONObject().put("id", "632").put("category_id", "603").put("que", "Useful?").put("ans", "1")
                                .put("option", new JSONObject().put("1", "Yes"))))
                .put("updated_at", now));
        // Clearing old broadcasts stops synced from matching the first launch's intent, and the
        // short sleep lets the clock move on so a new last-sync time can be greater than
        // firstSync.
        shadowOf(app).clearBroadcastIntents();
        Thread.sleep(5);
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitUntil(() -> synced(app, firstSync));

        events.open();
        // Four events minus the deleted id 4 leaves three.
        assertEquals(3, events.getCount());
        Cursor c = events.getEventDetail("3");
        assertTrue(c.moveToFirst());
        assertEquals("Workshop moved", c.getString(c.getColumnIndex("title")));
        tables.open();
        assertFalse(tables.getMealId("402").moveToFirst());
        assertEquals(2, tables.getCategoryAnswer("603").getCount());

        // A meal the sync can't read: the next sync asks again from the same time.
        long secondSync = UserDataPreferences.getLastSync(app);
        // This meal has only id, conference and updated_at.
        server.data.getJSONArray("meals").put(new JSONObject().put("id", "404").put("conference", "1")
                .put("updated_at", System.currentTimeMillis() + 1));
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits on the broadcast alone, since the last-sync time is expected not to move.
        StandIn.waitUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> sent.getAction().equals("syncBroadcast")));
        assertEquals(secondSync, UserDataPreferences.getLastSync(app));
    }
}
