/*
 * Checks the agenda screen, which reads events from the StandIn server into a local database and
 * shows one page per day in tabs. Each day's RecyclerView is reached through the static
 * AppConstant.mFragmentList, so the list is cleared before each test. The first test marks an
 * event as attended and checks the clash rule that hides or refuses events at the same time, then
 * filters with a search. The second test serves no events, checks the retry text, restores the
 * events and taps retry.
 */
package com.rallelin.boafocus2015.Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.missicon2015.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The agenda by day, attending with the clash rule, search, and the retry when there is none. */
@RunWith(AppTestRunner.class)
public class EventsFragmentTest {

    private Application app;
    private StandInServer server;
    private MainActivity main;

    @Before
    public void openAgendaWithAnEmptyDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        server = StandIn.server();
        AppConstant.mFragmentList.clear(); // the agenda's day pages are static: not the last test's
        // launchOffline is used here so the agenda is loaded only when its drawer item is opened.
        main = StandIn.launchOffline(app);
    }

    /**
     * Gets the events list of the day page at the given index; this works only after that page's
     * view has been created.
     */
    private RecyclerView day(int index) {
        return (RecyclerView) AppConstant.mFragmentList.get(index).getView().findViewById(R.id.recylerEvents);
    }

    @Test
    public void agendaListsDaysAndAttendsWithTheClashRule() throws Exception {
        server.data.getJSONObject("attendance").put("101", new JSONArray().put("1"));
        StandIn.openDrawerItem(main, R.id.drawerAgenda);
        // The test waits for two day pages and five child views on day 1, which can include header
        // rows as well as event rows.
        StandIn.waitUntil(() -> AppConstant.mFragmentList.size() == 2 && day(0).getChildCount() == 5);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabevent_tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(tabs.getTabAt(0).getText().toString().contains("Day 1"));
        View keynote = StandIn.row(day(0), R.id.txtTaskName, "Keynote: Safer surgery");
        // The header at child index 2 must show the given epoch time as formatted by
        // AppConstant.getTime.
        assertEquals(AppConstant.getTime(1448013600000L),
                ((TextView) day(0).getChildAt(2).findViewById(R.id.txtEventHeader)).getText().toString());

        keynote.findViewById(R.id.imageViewAgenda).performClick();
        // Attending is sent to the server, and user 101's attendance list grows from one entry to
        // two.
        StandIn.waitUntil(() -> server.data.getJSONObject("attendance").getJSONArray("101").length() == 2);
        View workshop = StandIn.row(day(0), R.id.txtTaskName, "Workshop: Difficult airway");
        // Once the keynote is attended, the workshop at the same time hides its attend icon, and
        // the bottom bar of the events fragment shows.
        assertEquals(View.GONE, workshop.findViewById(R.id.imageViewAgenda).getVisibility());
        assertEquals(View.VISIBLE, main.eventFrag.relativelayoutBottom.getVisibility());

        // the workshop, at the same time, is marked attended elsewhere: leaving the keynote is refused
        EventsDbAdapter events = new EventsDbAdapter(app);
        events.open();
        // Sets event 3 as attending in the local database without going through the screen, then
        // setData reloads day 1 so the rows show that state.
        events.updateIsAttending("3", 0);
        events.close();
        AppConstant.mFragmentList.get(0).setData();
        StandIn.waitUntil(() -> StandIn.row(day(0), R.id.txtTaskName, "Keynote: Safer surgery") != null);
        // With the workshop now attending, tapping the keynote shows "Cannot attend", and the
        // server still lists event 2 as the second attended entry.
        StandIn.row(day(0), R.id.txtTaskName, "Keynote: Safer surgery").findViewById(R.id.imageViewAgenda).performClick();
        assertEquals("Cannot attend", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.data.getJSONObject("attendance").getJSONArray("101").getString(1));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.itemSearch).getActionView();
        // The query is not submitted, so the text-change filter alone must cut day 1 down to the
        // single matching row.
        search.setQuery("airway", false);
        StandIn.waitUntil(() -> day(0).getChildCount() == 1);
        assertEquals("Workshop: Difficult airway", ((TextView) day(0).getChildAt(0).findViewById(R.id.txtTaskName)).getText().toString());
    }

    @Test
    public void noEventsOffersARetry() throws Exception {
        // The events array is kept so it can be put back later for the retry.
        JSONArray events = server.data.getJSONArray("events");
        server.data.put("events", new JSONArray());
        StandIn.openDrawerItem(main, R.id.drawerAgenda);
        StandIn.waitUntil(() -> main.eventFrag.getView() != null
                && main.eventFrag.getView().findViewById(R.id.txtNoResult).getVisibility() == View.VISIBLE);
        TextView retry = (TextView) main.eventFrag.getView().findViewById(R.id.txtNoResult);
        // The empty-state text doubles as a retry button, and the day pager is hidden while it
        // shows.
        assertEquals("No events Found.\nTap here to retry", retry.getText().toString());
        assertEquals(View.GONE, main.eventFrag.getView().findViewById(R.id.tabevent_viewpager).getVisibility());

        server.data.put("events", events);
        // With the events restored, the tap must reload both day pages and hide the retry text
        // again.
        retry.performClick();
        StandIn.waitUntil(() -> AppConstant.mFragmentList.size() == 2 && day(0).getChildCount() == 5);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
