/*
 * Tests the SessionActivity detail screen opened from an agenda row. Before each test the setup
 * signs in, resets the server and copies its speakers into CommonTables under conference 1.
 * openKeynote then launches MainActivity, waits for the sync and the agenda pages, and clicks the
 * keynote's row to build SessionActivity from the intent that click starts. One test walks through
 * the detail, the attendees, the floor plan and the rated comment flow; the other checks the
 * prompt shown to a user who is not authenticated.
 */
package com.rallelin.boafocus2015.MyAgenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.FakeContacts;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A session's detail, opened from its row in the agenda. */
@RunWith(AppTestRunner.class)
public class SessionActivityTest {

    private Application app;
    private StandInServer server;

    @Before
    public void signedInWithSyncedEventsAndSpeakers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        server = StandIn.server();
        CommonTables tables = new CommonTables(app);
        tables.open();
        // Each speaker is stored as its whole JSON text, keyed by conference id 1 and the
        // speaker's own id.
        JSONArray speakers = server.data.getJSONArray("speakers");
        for (int i = 0; i < speakers.length(); i++) {
            JSONObject speaker = speakers.getJSONObject(i);
            tables.addSpeaker("1", speaker.getString("id"), speaker.toString());
        }
        tables.close();
    }

    /**
     * Builds the keynote's detail screen. The first test adds its comment and contacts before
     * calling this, so they already exist when the screen is built.
     */
    private SessionActivity openKeynote() throws Exception {
        AppConstant.mFragmentList.clear(); // the agenda's day pages are static: not the last test's
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitUntil(() -> UserDataPreferences.getLastSync(app) > 0);
        StandIn.openDrawerItem(main, R.id.drawerAgenda);
        // Waits for both day pages and for the first page's view, because the row lookup below
        // dereferences getView().
        StandIn.waitUntil(() -> AppConstant.mFragmentList.size() == 2 && AppConstant.mFragmentList.get(0).getView() != null);
        RecyclerView day = (RecyclerView) AppConstant.mFragmentList.get(0).getView().findViewById(R.id.recylerEvents);
        // The row is looked up again for the click, because the wait only shows that it was
        // present at that moment.
        StandIn.waitUntil(() -> StandIn.row(day, R.id.txtTaskName, "Keynote: Safer surgery") != null);
        StandIn.row(day, R.id.txtTaskName, "Keynote: Safer surgery").findViewById(R.id.eventRowLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
    }

    @Test
    public void sessionShowsDetailSpeakersFriendsFloorPlanAndTakesARatedComment() throws Exception {
        // Installs four contacts whose numbers come in different forms: with a country code,
        // plain, and with a leading zero. The attending count checked below depends on these
        // contacts.
        FakeContacts.install("Vikram", "+91 9123456780", "Neha", "9000000103", "Sameer", "09000000104", "Other", "9999999999");
        // Marks the user as authenticated, so commenting goes ahead. The second test leaves this
        // unset and is asked to authenticate instead.
        UserDataPreferences.saveIsAuth(app, true);
        // A public comment by user 999 on event 2 is added before the screen opens. Together with
        // what the server already holds for that event, the review list is expected to show two
        // rows.
        server.data.getJSONArray("comments").put(new JSONObject().put("event", "2").put("user", "999")
                .put("comment", "Good questions.").put("is_public", true).put("createdAt", "2015-11-20T11:10:00"));
        final SessionActivity session = openKeynote();

        assertEquals("Keynote: Safer surgery", ((TextView) session.findViewById(R.id.txtSessionName)).getText().toString());
        assertEquals("Main Hall", ((TextView) session.findViewById(R.id.txtSessionAddress)).getText().toString());
        LinearLayout speakers = (LinearLayout) session.findViewById(R.id.sessionSpeakerListLayout);
        // The first speaker row is at index 1, not 0, so one child sits ahead of the speakers in
        // this layout.
        assertEquals("Dr. Meera Iyer", ((TextView) speakers.getChildAt(1).findViewById(R.id.txtSessionSpeakerName)).getText().toString());

        final TextView attending = (TextView) session.findViewById(R.id.txtSessionNoOfPeopleAttending);
        StandIn.waitUntil(() -> attending.getText().toString().equals("3 attending."));
        assertEquals(View.VISIBLE, session.findViewById(R.id.txtSessionViewAll).getVisibility());
        session.findViewById(R.id.txtSessionViewAll).performClick();
        Intent all = shadowOf(session).getNextStartedActivity();
        // The View all intent carries the attendees as a JSON array string under data, and its
        // three entries become three children of the people screen.
        assertEquals(3, new JSONArray(all.getStringExtra("data")).length());
        SessionDisplayAttendingPeople people = Robolectric.buildActivity(SessionDisplayAttendingPeople.class, all).setup().get();
        assertEquals(3, ((LinearLayout) people.findViewById(R.id.linearLayoutAttendingPeople)).getChildCount());

        session.findViewById(R.id.linearLayoutSessionFloorPlan).performClick();
        Intent plan = shadowOf(session).getNextStartedActivity();
        // The floor plan is picked by the session's address id 11, and the FloorPlan screen lists
        // four entries.
        assertEquals("11", plan.getStringExtra("address_id"));
        FloorPlan floorPlan = Robolectric.buildActivity(FloorPlan.class, plan).setup().get();
        LinearLayout plans = (LinearLayout) floorPlan.findViewById(R.id.linearLayoutFloorPlan);
        assertEquals("Ground floor", ((TextView) plans.getChildAt(0)).getText().toString());
        assertEquals(4, plans.getChildCount());

        session.findViewById(R.id.linearLayoutSessionComment).performClick();
        Dialog reviews = ShadowDialog.getLatestDialog();
        final RecyclerView comments = (RecyclerView) reviews.findViewById(R.id.recylerCommentReview);
        StandIn.waitUntil(() -> comments.getChildCount() == 2);
        // The row of the added comment by user 999 shows no author name.
        assertEquals("", ((TextView) StandIn.row(comments, R.id.txtComment, "Good questions.").findViewById(R.id.txtName)).getText().toString());
        reviews.findViewById(R.id.txtWriteComments).performClick();
        // The write-comment dialog replaces the reviews dialog as the latest dialog, so it is
        // fetched again after the click.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((RatingBar) ask.findViewById(R.id.rattingBar)).setRating(5);
        ((EditText) ask.findViewById(R.id.etSharePopupmessage)).setText("Loved it");
        ask.findViewById(R.id.btnSharePopupOk).performClick();

        // The adapter gaining a third item shows that the submitted comment was added to the
        // review list.
        StandIn.waitUntil(() -> comments.getAdapter().getItemCount() == 3);
        final TextView average = (TextView) reviews.findViewById(R.id.txtTotalRatingComment);
        // The text must match exactly, including its trailing space. The 4.5 combines the new
        // rating of 5 with the ratings already on the server.
        StandIn.waitUntil(() -> average.getText().toString().equals("Avg rating by user : 4.5 "));
        assertEquals("Successfully submitted", ShadowToast.getTextOfLatestToast());
        // The new comment appears first in the list.
        assertEquals("Loved it", ((TextView) comments.getChildAt(0).findViewById(R.id.txtComment)).getText().toString());
    }

    /**
     * Without saveIsAuth, the floating button shows an Authentication alert. Its positive button
     * leads to UpdateProfileActivity with isMemberArea set to true.
     */
    @Test
    public void unauthenticatedUserIsAskedToAuthenticateBeforeCommenting() throws Exception {
        SessionActivity session = openKeynote();
        session.findViewById(R.id.fab_main_btn).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Authentication", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is already true makes waitUntil idle the main looper exactly once,
        // which lets the click's work run before the started intent is read.
        StandIn.waitUntil(() -> true);
        Intent next = shadowOf(session).getNextStartedActivity();
        assertEquals("com.rallelin.boafocus2015.loginandupdate.UpdateProfileActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isMemberArea", false));
    }
}
