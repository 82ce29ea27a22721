/*
 * Lists the agenda items stored in the local database, grouped under day entries, with a search
 * box in the toolbar. setData reads each day and its rows into eventListItems, which the adapter
 * displays directly, and copies them into eventMainList. The search listener later refills
 * eventListItems from that copy and calls dataSetChanged. That call redraws the list and switches
 * between it and the no-data text. The fragPosition read from the launching intent is passed to
 * the adapter and decides whether back sets a result.
 */
package com.rallelin.boafocus2015.MyAgenda;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.db.EventsDbAdapter;
import com.rallelin.boafocus2015.model.EventDataItems;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;
import java.util.Locale;

public class MyAgenda extends AppCompatActivity {

    RecyclerView recylerEvents;
    public MyAgendaDayAdapter adapter;
    /**
     * eventListItems is the same object the adapter reads, so it is only changed in place with
     * clear and add. Assigning a new list would leave the adapter showing the old one.
     * eventMainList holds the unfiltered copy.
     */
    public ArrayList<EventDataItems> eventMainList, eventListItems;
    private Toolbar mToolbar;
    ProgressBar pBar;
    TextView txtNoData;
    /**
     * Refers to the most recently created instance. It is set in onCreate and never cleared by the
     * code here.
     */
    public static MyAgenda activityMyAgenda;
    private MenuItem itemNotification;
    private SearchView searchView;
    /**
     * Stays -1 when the intent carries no fragPosition extra, and onBackPressed tests for exactly
     * that value.
     */
    int fragPosition = -1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_agenda);
        activityMyAgenda = this;
        try {
            AppConstant.setToolBarColorStandAloneActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fragPosition = getIntent().getIntExtra("fragPosition", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // fragPosition must already be read here, because initializeViews builds the adapter with
        // it and loads the data at once.
        initializeViews();
        setUpToolbar();
    }

    private void initializeViews() {
        pBar = (ProgressBar) findViewById(R.id.progressBar);
        txtNoData = (TextView) findViewById(R.id.txtNoResult);
        // dataSetChanged shows this same view whenever the list is empty. So this text also
        // appears when a search matches nothing.
        txtNoData.setText("You are not attending any Agenda");
        pBar.setVisibility(View.GONE);
        txtNoData.setVisibility(View.GONE);
        recylerEvents = (RecyclerView) findViewById(R.id.recylerEvents);
        RecyclerView.LayoutManager myLayoutManager = new LinearLayoutManager(this);
        recylerEvents.setLayoutManager(myLayoutManager);
        RelativeLayout relativelayoutBottom = (RelativeLayout) findViewById(R.id.relativelayoutBottom);
        relativelayoutBottom.setVisibility(View.GONE);

        // Both lists exist before the adapter is built, so the adapter gets the live
        // eventListItems reference before setData fills it.
        eventListItems = new ArrayList<EventDataItems>();
        eventMainList = new ArrayList<EventDataItems>();
        adapter = new MyAgendaDayAdapter(eventListItems, this, fragPosition);
        recylerEvents.setAdapter(adapter);
        setData();
    }

    /**
     * Rebuilds both lists from the database. The result is a flat list: one day entry per date
     * from getMyAgendaDay, followed by that day's rows marked with setIsHeader(1). eventMainList keeps
     * the full copy that search restores from.
     */
    public void setData() {
        // Clearing both lists first lets this public method be called again without duplicating
        // entries.
        eventListItems.clear();
        eventMainList.clear();
        EventsDbAdapter db = new EventsDbAdapter(this);
        try {
            db.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each date runs one query. For example, dates d1 with 2 rows and d2 with 1 row give five
        // entries: day(d1,2), row, row, day(d2,1), row. Rows carry headerPosition 0 or 1, the
        // index of their date, not their list position.
        ArrayList<Long> dates = db.getMyAgendaDay();
        Cursor cursorItem;
        for (int i = 0; i < dates.size(); i++) {
            cursorItem = db.getMyAgendas(dates.get(i));
            // The day entry stores the cursor's row count. The adapter hides the date text when
            // that count is zero.
            eventListItems.add(new EventDataItems(0, dates.get(i), cursorItem.getCount()));
            // With an empty cursor isAfterLast is already true, so the loop adds no rows for that
            // date.
            cursorItem.moveToFirst();
            while (!cursorItem.isAfterLast()) {
                EventDataItems eventsDataItems = new EventDataItems();
                eventsDataItems.setIsHeader(1);
                // Columns are read by index from 0 to 11, so this mapping depends on the column
                // order returned by getMyAgendas.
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
                eventsDataItems.setHeaderPosition(i);
                eventListItems.add(eventsDataItems);
                cursorItem.moveToNext();
            }
            cursorItem.close();
        }
        // The copy is taken only after every day is built, so search restores exactly this
        // snapshot until the next setData.
        eventMainList.addAll(eventListItems);
        db.close();
        dataSetChanged();
    }

    /**
     * Must follow every change to eventListItems. Besides notifying the adapter, it swaps in the
     * no-data text when the list is empty. It touches views, hence the main-thread annotation.
     */
    @UiThread
    protected void dataSetChanged() {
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
    public void onBackPressed() {
        // Only sets the result when opened without a fragPosition, before back finishes the
        // screen. The up button below finishes without setting any result.
        if (fragPosition == -1){
            setResult(AppConstant.myAgendaResultCode);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.itemRefresh).setVisible(false);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        // Kept in a field so the search click listener can hide it again when the search box
        // opens.
        itemNotification = menu.findItem(R.id.itemNotification);

        MenuItem itemRefresh = menu.findItem(R.id.itemRefresh);
        itemRefresh.setVisible(false);
        final MenuItem itemSearch = menu.findItem(R.id.itemSearch);
        // The search item's action view must be a support SearchView, or this cast throws.
        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        itemNotification.setVisible(false);
        itemSearch.setVisible(true);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemNotification.setVisible(false);
                searchView.requestFocus();
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit does nothing extra, since filtering already runs on each text change.
                // Returning true marks the event as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String strName) {
                Log.d("Search Called", "---------------> List Size" + eventListItems.size());
                // Refills the adapter's list from eventMainList on every keystroke. An empty query
                // restores everything, day entries included.
                eventListItems.clear();
                if (strName.length() == 0) {
                    eventListItems.addAll(eventMainList);
                    Log.d("Empty Called", "--------------->");
                } else {
                    // Matching is a case-insensitive substring test on the title in the default
                    // locale, so "key" matches "Opening Keynote". Only entries whose isHeader() is
                    // not 0 are tested, which means day entries drop out of any non-empty search.
                    String s = strName.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < eventMainList.size(); i++) {
                        // A title that throws here, such as null, is logged and that entry is left
                        // out.
                        try {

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
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // Must run first so the getSupportActionBar calls below set up this toolbar.
            setSupportActionBar(mToolbar);
            getSupportActionBar().setTitle(AppConstant.spanFont("My Agenda", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

    }

}
