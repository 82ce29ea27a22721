/*
 * Shows one day's events as a list in which each distinct start time gets a row of its own,
 * followed by the events that begin then, and lets the search box in the options menu filter that
 * list by title. onCreateView creates two lists and binds the adapter to eventListItems. setData
 * then fills both lists from the database for the day index passed in the FRAGMENT_No argument.
 * The search listener rebuilds eventListItems from eventMainList and asks the adapter to redraw.
 */
package com.rallelin.boafocus2015.Events;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.boafocus2015.model.EventDataItems;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class EventDayFragment extends Fragment {

    /**
     * Argument key for the page position. onCreateView reads it without checking, so the fragment
     * must be created with arguments that carry it, as EventsFragment.ViewPagerAdapter.getItem
     * does.
     */
    public static final String FRAGMENT_No = "fragmentNo";
    RecyclerView recylerEvents;
    int fragPosition;
    public EventDayAdapter adapter;
    /**
     * Full list for the day as loaded by setData. The search filter copies from it, and it is
     * never handed to the adapter.
     */
    public ArrayList<EventDataItems> eventMainList;
    /**
     * List the adapter displays. setData and the search listener clear and refill this same
     * instance, so it must not be reassigned after the adapter is built.
     */
    public ArrayList<EventDataItems> eventListItems;
    TextView txtNoData;
    ProgressBar pBar;
    Menu menu;
    SearchView searchView;
    private MainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is MainActivity. The reference is
        // passed to the adapter in onCreateView.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // showing the item if it not visible
        menu.findItem(R.id.itemNotification).setVisible(true);
        menu.findItem(R.id.itemSearch).setVisible(true);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        MenuItem itemSearch = menu.findItem(R.id.itemSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);

        MenuItem itemRefresh = menu.findItem(R.id.itemRefresh);
        itemRefresh.setVisible(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String strName) {
                // Each query rebuilds the shown list from eventMainList, so deleting characters
                // brings rows back. An empty query restores every row, including the start-time
                // rows.
                eventListItems.clear();
                if (strName.length() == 0) {
                    eventListItems.addAll(eventMainList);
                } else {
                    strName = strName.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < eventMainList.size(); i++) {
                        try {
                            // isHeader 0 marks the start-time rows built in setData, so results
                            // keep only event rows whose lowercased title contains the query. For
                            // example, "key" matches "Keynote", and no time row is ever kept.
                            if ((eventMainList.get(i).isHeader() != 0)
                                    && (eventMainList.get(i).getTitle().toLowerCase(Locale.getDefault()).contains(strName))) {
                                eventListItems.add(eventMainList.get(i));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                dataSetChanged();
                // With no matches the list is hidden and the no-result text is shown in its place.
                if (eventListItems.size() == 0) {
                    recylerEvents.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    recylerEvents.setVisibility(View.VISIBLE);
                    txtNoData.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    @UiThread
    public void dataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_day, container, false);

        pBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoData = (TextView) view.findViewById(R.id.txtNoResult);
        pBar.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);

        recylerEvents = (RecyclerView) view.findViewById(R.id.recylerEvents);
        // The position is used by setData as an index into the database's list of event days.
        fragPosition = getArguments().getInt(FRAGMENT_No);

        eventListItems = new ArrayList<>();
        eventMainList = new ArrayList<>();

        LinearLayoutManager myLayoutManager = new LinearLayoutManager(getActivity());
        recylerEvents.setLayoutManager(myLayoutManager);
        adapter = new EventDayAdapter(eventListItems, mainActivity, this, fragPosition);
        recylerEvents.setAdapter(adapter);

        setData();
        // The options menu is requested only after both lists exist, because the search listener
        // dereferences them.
        setHasOptionsMenu(true);
        return view;
    }

    // ===========================================================
    // SetData
    // ===========================================================

    public void setData() {
        try {
            Log.d("Called", "SetData for position" + fragPosition);
            eventListItems.clear();
            eventMainList.clear();
            EventsDbAdapter db = new EventsDbAdapter(getActivity());
            try {
                // A failed open is only logged. The queries that follow then fail, and the outer
                // catch leaves both lists empty.
                db.open();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // dates.get(fragPosition) relies on getEventDay returning days in the same order
            // EventsFragment used to title the tabs. An index past the end is caught by the outer
            // catch, and the page stays empty.
            ArrayList<Long> dates = db.getEventDay();
            ArrayList<Long> startTime = new ArrayList<>();
            Cursor cursor = db.getEventStartTime(dates.get(fragPosition));
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                startTime.add(cursor.getLong(0));
            }
            cursor.close();
            // remove duplicate start times, keeping their order
            if (startTime.size() > 0) {
                Set<Long> setItems = new LinkedHashSet<>(startTime);
                startTime.clear();
                startTime.addAll(setItems);
            }
            for (int i = 0; i < startTime.size(); i++) {
                // The time row is built twice, as separate objects for each list. The event
                // objects added below are shared by both lists.
                eventListItems.add(new EventDataItems(0, (startTime.get(i))));
                eventMainList.add(new EventDataItems(0, startTime.get(i)));
                Cursor cursorItem = db.getEvents(startTime.get(i),dates.get(fragPosition));
                for (cursorItem.moveToFirst(); !cursorItem.isAfterLast(); cursorItem.moveToNext()) {
                    EventDataItems eventsDataItems = new EventDataItems();
                    eventsDataItems.setIsHeader(1);
                    // Column indexes 0 to 11 must match the column order of the getEvents query.
                    eventsDataItems.setConferenceId(cursorItem.getString(0));
                    eventsDataItems.setEventId(cursorItem.getString(1));
                    eventsDataItems.setTitle(cursorItem.getString(2));
                    eventsDataItems.setAddress(cursorItem.getString(3));
                    eventsDataItems.setDate(cursorItem.getLong(4));
                    eventsDataItems.setStartTime(cursorItem.getLong(5));
                    eventsDataItems.setEndTime(cursorItem.getLong(6));
                    eventsDataItems.setNewStartTime(cursorItem.getLong(7));
                    eventsDataItems.setNewEndTime(cursorItem.getLong(8));
                    eventsDataItems.setIsAttending(cursorItem.getInt(9));
                    eventsDataItems.setIsCancelled(cursorItem.getInt(10));
                    eventsDataItems.setCanAttend(cursorItem.getInt(11));


                    eventListItems.add(eventsDataItems);
                    eventMainList.add(eventsDataItems);
                }
                cursorItem.close();

            }
            db.close();
            // The shown list is refilled in full, so any search filter that was active is lost on
            // reload.
            dataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
