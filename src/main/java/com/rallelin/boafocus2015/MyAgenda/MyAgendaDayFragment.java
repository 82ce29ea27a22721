/*
 * Builds one day of the user's agenda from the events database and shows it in a list that the
 * action-bar search can narrow by title. onCreateView reads the page index from the arguments,
 * creates both lists and the adapter, then calls setData. setData queries the day's start times
 * and their events, and fills both lists with a group row for each start time followed by that
 * time's event rows. Typing in the search view refills eventListItems from eventMainList.
 * dataSetChanged then refreshes the adapter and swaps the list for a no-data text when no rows
 * remain.
 */
package com.rallelin.boafocus2015.MyAgenda;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.boafocus2015.model.EventDataItems;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * One day page of My Agenda. eventMainList holds every row for the day; eventListItems is the list the
 * adapter shows. Search refills eventListItems from eventMainList, so eventMainList must stay complete.
 */
public class  MyAgendaDayFragment extends Fragment {
    /**
     * Argument key for the page index. onCreateView reads it through getArguments, so the fragment
     * must be created with a Bundle that holds it.
     */
    public static final String FRAGMENT_No = "fragmentNo";
    public  ArrayList<EventDataItems> eventListItems;
    public  MyAgendaDayAdapter adapter;
    public  ArrayList<EventDataItems> eventMainList;
    public RelativeLayout relativelayoutBottom;
    ProgressBar pBar;
    /**
     * Index into the list of dates returned by getMyAgendaDay, so page 0 shows the first date in
     * that list.
     */
    int fragPosition  = 0;
    TextView txtNoData;
    RecyclerView recylerEvents;
    private MyAgenda myAgendaActivity;
    Menu menu;
    private SearchView searchView;

    public MyAgendaDayFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MyAgenda, because the cast throws ClassCastException for any other
        // activity. The instance is later handed to the adapter in onCreateView.
        myAgendaActivity = (MyAgenda) activity;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // While this page is showing, only the search item is visible; the notification and
        // attachment items are hidden.
        menu.findItem(R.id.itemNotification).setVisible(false);
        menu.findItem(R.id.itemSearch).setVisible(true);
        menu.findItem(R.id.itemAttachment).setVisible(false);

        MenuItem item = menu.findItem(R.id.itemSearch);

        searchView = (SearchView) MenuItemCompat.getActionView(item);



        // Each text change rebuilds the shown list. Submitting does nothing extra and returns
        // true, so the event counts as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String strName) {
                Log.d("Search Called", "---------------> List Size" + eventListItems.size());
                // The shown list is cleared first so results never pile up across key presses. An
                // empty query restores every row from eventMainList, group rows included.
                eventListItems.clear();
                if (strName.length() == 0) {
                    eventListItems.addAll(eventMainList);
                    Log.d("Empty Called", "--------------->");

                }
                else {
                    // filter the non-header items by title
                    String s = strName.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < eventMainList.size(); i++) {
                        // A row whose title cannot be read, such as a null title that throws on
                        // toLowerCase, is skipped and the loop goes on.
                        try {

                                // Only rows whose isHeader is not 0 can match, which covers the
                                // event rows that setData marks with setIsHeader(1). Group rows
                                // never appear in results, so a search shows matching events
                                // without their start-time rows.
                                if (eventMainList.get(i).isHeader() != 0) {
                                    if (eventMainList.get(i).getTitle().toLowerCase(Locale.getDefault()).contains(s)) {
                                        eventListItems.add(eventMainList.get(i));
                                        Log.d("Data Added", "--------------->" + eventMainList.get(i).getTitle());
                                    }
                                }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                dataSetChanged();

                return true;
            }
        });
    }

    @UiThread
    protected void dataSetChanged() {
        // Called after every refill of eventListItems. With zero rows the list is hidden and
        // txtNoData is shown; otherwise the list is shown and txtNoData is hidden.
        adapter.notifyDataSetChanged();

        if (eventListItems.size() == 0) {
            recylerEvents.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        } else {
            recylerEvents.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_day, container, false);

        pBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoData = (TextView) view.findViewById(R.id.txtNoResult);
        pBar.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);
        recylerEvents = (RecyclerView) view.findViewById(R.id.recylerEvents);
        RecyclerView.LayoutManager myLayoutManager = new LinearLayoutManager(getActivity());
        recylerEvents.setLayoutManager(myLayoutManager);


        RelativeLayout relativelayoutBottom = ((RelativeLayout) view.findViewById(R.id.relativelayoutBottom));
        relativelayoutBottom.setVisibility(View.GONE);


        // This must run before setData, which uses fragPosition to pick the day.
        fragPosition = getArguments().getInt(FRAGMENT_No);

        // Both lists exist before the adapter is built and before setData runs. setHasOptionsMenu
        // is called last, so the search listener always finds them created.
        eventListItems = new ArrayList<>();
        eventMainList = new ArrayList<>();
        adapter = new MyAgendaDayAdapter(eventListItems, myAgendaActivity, fragPosition);
        recylerEvents.setAdapter(adapter);

       setData();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Rebuilds both lists from the database for the date at fragPosition. Both lists are cleared
     * first, so calling this again replaces the data instead of appending to it.
     */
    public void setData() {
        eventListItems.clear();
        eventMainList.clear();
        EventsDbAdapter db = new EventsDbAdapter(getActivity());
        try {
            db.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Long> dates = db.getMyAgendaDay();
        ArrayList<Long> startTime = new ArrayList<>();

        try {
            // If dates has no entry at fragPosition or the query fails, the error is logged and
            // startTime keeps only what was read before the failure. With nothing read, no rows
            // are built and dataSetChanged shows the no-data text.
            Cursor cursor = db.getMyAgendaStartTime(dates.get(fragPosition));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                startTime.add(cursor.getLong(0));
                cursor.moveToNext();
            }
            cursor.close();
        }catch(Exception e){
            Log.e("Error","---------------------------->"+fragPosition);
        }
        if (startTime.size() > 0) {
            // remove duplicate start times, keeping their order
            Set<Long> setItems = new LinkedHashSet<>(startTime);
            startTime.clear();
            startTime.addAll(setItems);
        }

        for (int i = 0; i < startTime.size(); i++) {
            // One events query runs for each distinct start time. The cursor's count becomes the
            // event total stored in that time's group row.
            Cursor cursorItem = db.getEvents(startTime.get(i), dates.get(fragPosition));

            // Each list gets its own group row object, while the event rows built below are the
            // same objects in both lists.
            eventListItems.add(new EventDataItems(0, startTime.get(i), cursorItem.getCount()));
            eventMainList.add(new EventDataItems(0, startTime.get(i), cursorItem.getCount()));
            // headerPosition is the index of the start-time group (0 for the first start time),
            // not the row's index in the list.
            int headerPosition = i;

            cursorItem.moveToFirst();
            while (!cursorItem.isAfterLast()) {

                EventDataItems eventsDataItems = new EventDataItems();
                eventsDataItems.setIsHeader(1);
                // Column indexes 0 to 11 must match the column order of the getEvents query. Events
                // at this time that are not attended are hidden by the adapter.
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
                eventsDataItems.setHeaderPosition(headerPosition);
                eventListItems.add(eventsDataItems);
                eventMainList.add(eventsDataItems);
                cursorItem.moveToNext();
            }
            cursorItem.close();
        }

        // The database is closed only after every cursor has been read and closed. dataSetChanged
        // then refreshes the adapter once for the whole day.
        db.close();
        dataSetChanged();

    }
}
