package com.rallelin.boafocus2015;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.rallelin.boafocus2015.Util.UserDataPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test helpers: the stand-in server, waiting for the app's background work, a signed-in user. */
public final class StandIn {

    private StandIn() {
    }

    /** The stand-in server, started once and set back to its seed data. */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Launches the app with the network off, so that no background sync fills the database. */
    public static MainActivity launchOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(manager).setActiveNetworkInfo(network);
        return main;
    }

    /** The shown row of a list whose text view shows the given text, or null. */
    public static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView view = (TextView) row.findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    /** Picks a drawer item of the launcher and shows its screen. */
    public static void openDrawerItem(MainActivity main, int itemId) {
        main.mNavigationView.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the toolbar's search field of the launcher. */
    public static void search(MainActivity main, String text) {
        Toolbar toolbar = (Toolbar) main.findViewById(com.rallelin.missicon2015.R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(com.rallelin.missicon2015.R.id.itemSearch).getActionView()).setQuery(text, false);
    }

    /** Saves the seed's first user and conference as the app does after a sign-in. */
    public static void signIn(Context context) throws Exception {
        JSONObject data = server().data;
        JSONObject conference = data.getJSONObject("conference");
        UserDataPreferences.saveConferenceDetail(context, conference.getString("id"), conference.getString("title"),
                conference.getString("sub_title"), conference.getString("start_date"), conference.getString("end_date"),
                conference.getString("address"), conference.getString("lat"), conference.getString("lng"),
                conference.getString("cell"), conference.getString("phone"), conference.getString("email"),
                conference.getString("link"));
        UserDataPreferences.saveConferenceLocation(context, conference.getJSONArray("locations").toString());
        UserDataPreferences.saveCellNoANdID(context, data.getJSONArray("users").getJSONObject(0));
    }
}
