/*
 * Signs in, launches the main activity through StandIn helpers and opens the accommodation drawer
 * entry before each test. One test walks the meal list from its day blocks down to an expanded
 * item and its diet icons; the other finds the accommodation tab among the screen's child
 * fragments, checks the hotel row, and checks that clicking it puts one marker on the map and
 * centres the camera there.
 */
package com.rallelin.boafocus2015.AccommodationAndMeal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.rallelin.boafocus2015.AppTestRunner;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.StandIn;
import com.rallelin.missicon2015.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The Accommodation & Meals screen, its meals tab and its accommodation tab. */
@RunWith(AppTestRunner.class)
public class AccommodationAndMealFragmentTest {

    private MainActivity main;

    @Before
    public void openAccommodationAndMeals() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signIn(app);
        main = StandIn.launchOffline(app);
        StandIn.openDrawerItem(main, R.id.drawerAccommodation);
    }

    @Test
    public void mealsAreListedByDayAndTypeAndExpandToTheirItems() throws Exception {
        final LinearLayout days = (LinearLayout) main.findViewById(R.id.mealMainLayout);
        // The days are filled in after launch, so the test polls until both day blocks exist
        // before reading them.
        StandIn.waitUntil(() -> days.getChildCount() == 2);
        ViewGroup day1 = (ViewGroup) days.getChildAt(0);
        assertEquals("Day 1", ((TextView) day1.findViewById(R.id.txtMealDay)).getText().toString());
        // Four children in the first day block, with the Lunch block at index 3.
        assertEquals(4, day1.getChildCount());
        View lunch = day1.getChildAt(3);
        assertEquals("Lunch", ((TextView) lunch.findViewById(R.id.txtMealType)).getText().toString());
        LinearLayout items = (LinearLayout) lunch.findViewById(R.id.mealDetailslayout);
        // Each meal type's items start hidden; clicks on mealTypeLayout toggle them, checked both
        // ways below.
        assertEquals(View.GONE, items.getVisibility());

        lunch.findViewById(R.id.mealTypeLayout).performClick();
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(2, items.getChildCount());
        assertEquals("Veg thali", ((TextView) items.getChildAt(0).findViewById(R.id.txtMealItem)).getText().toString());
        assertEquals("\u20B9 150", ((TextView) items.getChildAt(0).findViewById(R.id.txtMealItemRs)).getText().toString());
        // The first item shows its diabetes icon but not the non-veg one, and the second shows
        // neither veg nor diabetes, so the icons are set per item.
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.imgDiabetes).getVisibility());
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.imgNonVeg).getVisibility());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.imgVeg).getVisibility());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.imgDiabetes).getVisibility());
        lunch.findViewById(R.id.mealTypeLayout).performClick();
        assertEquals(View.GONE, items.getVisibility());
    }

    @Test
    public void allocatedHotelIsListedAndMarkedOnTheMap() throws Exception {
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container);
        AccommodationFragment accommodation = null;
        // Scans the tab host's child fragments; if none is an AccommodationFragment the lookup
        // below throws a NullPointerException.
        for (Fragment tab : tabs.getChildFragmentManager().getFragments()) {
            if (tab instanceof AccommodationFragment) {
                accommodation = (AccommodationFragment) tab;
            }
        }
        final RecyclerView list = (RecyclerView) accommodation.getView().findViewById(R.id.recyclerAccommodation);
        StandIn.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Hotel name : Hotel Centre Point", ((TextView) list.getChildAt(0).findViewById(R.id.txtHotelName)).getText().toString());
        assertEquals("Room no : 204", ((TextView) list.getChildAt(0).findViewById(R.id.txtRoomNo)).getText().toString());

        GoogleMap map = ((SupportMapFragment) accommodation.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // Clearing first means the marker count below counts only what the row click adds.
        map.clear();
        list.getChildAt(0).performClick();
        assertEquals(1, map.getMarkers().size());
        Marker hotel = map.getMarkers().get(0);
        assertEquals("Hotel Centre Point", hotel.getTitle());
        // Both the marker and the camera target must sit on the hotel's latitude, to within 1e-9.
        assertEquals(21.1360, hotel.getPosition().latitude, 1e-9);
        assertEquals(21.1360, map.getCameraPosition().target.latitude, 1e-9);
    }
}
