/*
 * Checks that sessions marked as attended on the agenda's day pages appear in MyAgenda grouped
 * under day headers, and that a row there opens its session by id. The test signs in, waits for
 * the first sync and opens the agenda, then marks one session on each of two days. It follows the
 * bottom bar's intent into MyAgenda and reads that screen's list.
 */
package com.rallelin.boafocus2015.MyAgenda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** My Agenda, the attended sessions by day, opened from the agenda's bar. */
@RunWith(AppTestRunner.class)
public class MyAgendaTest {

    /**
     * Finds the list inside the day page at the given index of the static
     * AppConstant.mFragmentList. The page's view must already exist, otherwise getView() returns
     * null and this call throws.
     */
    private static RecyclerView day(int index) {
        return (RecyclerView) AppConstant.mFragmentList.get(index).getView().findViewById(R.id.recylerEvents);
    }

    @Test
    public void attendedSessionsAreListedByDay() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        StandIn.server();
        AppConstant.mFragmentList.clear(); // the agenda's day pages are static: not the last test's
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A last-sync time above zero is the signal used here that the startup sync has run before
        // the agenda is opened.
        StandIn.waitUntil(() -> UserDataPreferences.getLastSync(app) > 0);
        StandIn.openDrawerItem(main, R.id.drawerAgenda);
        StandIn.waitUntil(() -> AppConstant.mFragmentList.size() == 2 && day(1).getChildCount() == 2);

        StandIn.row(day(0), R.id.txtTaskName, "Keynote: Safer surgery").findViewById(R.id.imageViewAgenda).performClick();
        StandIn.row(day(1), R.id.txtTaskName, "Panel: Pain care").findViewById(R.id.imageViewAgenda).performClick();
        ViewGroup tabs = (ViewGroup) main.eventFrag.getView();
        // The bar is taken as the last child of the event fragment's root. Its id is checked so
        // that a layout change fails here rather than on a click of the wrong view.
        View myAgendaBar = tabs.getChildAt(tabs.getChildCount() - 1);
        assertEquals(R.id.relativelayoutBottom, myAgendaBar.getId());
        myAgendaBar.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MyAgenda agenda = Robolectric.buildActivity(MyAgenda.class, next).setup().get();

        RecyclerView list = (RecyclerView) agenda.findViewById(R.id.recylerEvents);
        // Four rows: each of the two days adds one header row and one session row, so the sessions
        // sit at positions 1 and 3.
        assertEquals(4, list.getChildCount());
        assertEquals(AppConstant.getDate(1447977600000L), ((TextView) list.getChildAt(0).findViewById(R.id.txtEventHeader)).getText().toString());
        assertEquals("Keynote: Safer surgery", ((TextView) list.getChildAt(1).findViewById(R.id.txtTaskName)).getText().toString());
        assertEquals("Panel: Pain care", ((TextView) list.getChildAt(3).findViewById(R.id.txtTaskName)).getText().toString());

        list.getChildAt(1).findViewById(R.id.eventRowLayout).performClick();
        Intent session = shadowOf(agenda).getNextStartedActivity();
        // The clicked row is the first marked session, and its intent carries event id 2.
        assertEquals("2", session.getStringExtra("eventId"));
    }
}
