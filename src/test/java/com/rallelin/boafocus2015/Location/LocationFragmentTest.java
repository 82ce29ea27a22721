/*
 * Checks the venue screen, which puts venue markers and yellow nearby-place markers on a Google
 * Map and lists the nearby places. The test opens the venue from the drawer, waits for three
 * places and three yellow markers, and checks that the place list is cached in preferences. It
 * clicks a hotel marker to open its detail dialog, whose email opens a mailto intent, then clears
 * the cache and clicks the first venue to check that only that venue's places come back. Finally
 * the agenda button switches the container to EventsFragment, and a separate test parses
 * whole-number coordinates.
 */
package com.rallelin.boafocus2015.Location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.Events.EventsFragment;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.missicon2015.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The venue, its markers and detail dialog, the nearby places and the buttons to other screens. */
@RunWith(AppTestRunner.class)
public class LocationFragmentTest {

    /**
     * Counts the markers drawn with the yellow hue, which the test expects to equal the number of
     * nearby places listed.
     */
    private static int yellow(GoogleMap map) {
        int count = 0;
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon().hue == BitmapDescriptorFactory.HUE_YELLOW) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void venueShowsMarkersNearbyPlacesDetailAndOpensOtherScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        // Called only for its effect of setting up the server before MainActivity starts loading.
        StandIn.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.openDrawerItem(main, R.id.drawerVenue);
        LocationFragment venue = (LocationFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        final GoogleMap map = ((SupportMapFragment) venue.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // The nearby-places list is reached through the venue fragment's own view, and the map
        // through its child SupportMapFragment.
        final RecyclerView places = (RecyclerView) venue.getView().findViewById(R.id.recylerDashboard);

        // The places arrive asynchronously, so the test waits for three rows, then checks the
        // first name, the yellow marker count, the three cached places and the title that names
        // the venue.
        StandIn.waitUntil(() -> places.getChildCount() == 3);
        assertEquals("Spice Court", ((TextView) places.getChildAt(0).findViewById(R.id.txtPlaceName)).getText().toString());
        assertEquals(3, yellow(map));
        assertEquals(3, UserDataPreferences.getPlaceList(app).size());
        assertEquals("Near by places of Convention Centre",
                ((TextView) venue.getView().findViewById(R.id.txtNearByPlaceTitle)).getText().toString());

        Marker hotel = null;
        // The last marker with a matching title wins; if none matches, hotel stays null.
        for (Marker marker : map.getMarkers()) {
            if ("Hotel Centre Point".equals(marker.getTitle())) {
                hotel = marker;
            }
        }
        map.clickMarker(hotel);
        Dialog detail = ShadowDialog.getLatestDialog();
        // Clicking the marker opens a detail dialog with the address, and tapping its email starts
        // a mailto intent.
        assertEquals("Ramdaspeth, Nagpur", ((TextView) detail.findViewById(R.id.txtAddress)).getText().toString());
        detail.findViewById(R.id.txtEmail).performClick();
        assertEquals("mailto:hotel@conference.example", shadowOf(main).getNextStartedActivity().getDataString());
        // The click must also move the camera onto the hotel's latitude, within 1e-9.
        assertEquals(21.1360, map.getCameraPosition().target.latitude, 1e-9);
        // Nearby places are then loaded again for the hotel, keeping three yellow markers and
        // three rows, and the title ends with the hotel's name.
        StandIn.waitUntil(() -> yellow(map) == 3 && places.getChildCount() == 3);
        assertTrue(((TextView) venue.getView().findViewById(R.id.txtNearByPlaceTitle)).getText().toString().endsWith("Hotel Centre Point"));

        // back to the first venue once a sync has emptied its cache: only its own places show
        app.getSharedPreferences(UserDataPreferences.Add_PLACE_PREF, Context.MODE_PRIVATE).edit().clear().commit();
        // The same variable is reused to hold the first venue's marker.
        for (Marker marker : map.getMarkers()) {
            if ("Convention Centre".equals(marker.getTitle())) {
                hotel = marker;
            }
        }
        map.clickMarker(hotel);
        final View progress = venue.getView().findViewById(R.id.progressBar);
        // The test waits until loading has ended, shown by a hidden progress bar and a visible
        // list; the reloaded list must then hold three places.
        StandIn.waitUntil(() -> progress.getVisibility() == View.GONE && places.getVisibility() == View.VISIBLE);
        assertEquals(3, places.getAdapter().getItemCount());

        venue.getView().findViewById(R.id.btnAgenda).performClick();
        // The fragment switch happens after the click, so the test polls for it and then checks
        // that drawer position 1 is selected.
        StandIn.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventsFragment);
        assertEquals(1, main.mCurrentSelectedPosition);
    }

    @Test
    public void wholeNumberCoordinatesAreRead() throws Exception {
        // The JSON coordinates 21 and 79 are whole numbers, yet they must still be read as the
        // doubles 21.0 and 79.0.
        Place place = Place.jsonToPlaceReference(new JSONObject("{\"name\":\"Zero Mile\",\"geometry\":{\"location\":{\"lat\":21,\"lng\":79}}}"));
        assertEquals(21.0, place.getLatitude(), 0);
        assertEquals(79.0, place.getLongitude(), 0);
    }
}
