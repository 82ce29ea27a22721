/*
 * Shows the speaker list with search and refresh actions. onCreateView builds the views and
 * adapter first. It then fills speakerList from the local speaker table, or, when the table is
 * empty, starts SpeakerListTask if the network is available and otherwise shows the no-data state.
 * speakerList is the same list object the adapter displays, and notifyAdapter hands the adapter a
 * copy of it as the master list that search filters from. txtNoResult is static so the adapter's
 * filter can show or hide it.
 */
package com.rallelin.boafocus2015.Speakers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2015.AsyncTask.SpeakerListTask;
import com.rallelin.boafocus2015.ConferenceApplication;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.missicon2015.R;

import java.sql.SQLException;
import java.util.ArrayList;

public class SpeakerFragment extends Fragment {
    public ArrayList<String> speakerList;
    private RecyclerView.LayoutManager myLayoutManager;
    public static final String TAG = "Speakers";
    /**
     * Static, so it points at the view from the most recently created fragment view.
     */
    public static TextView txtNoResult;
    private SpeakerAdapter adapter;
    MainActivity mainActivity;
    SearchView searchView;
    private Tracker mainActivityTracker;
    public RecyclerView speakerRecyclerView;
    private CommonTables dbAdapter;
    public ProgressBar progressBar;
    Menu menu;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity. The reference is stored here because
        // onCreateView later passes it to the adapter and the database helper.
        mainActivity=(MainActivity)activity;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        this.menu=menu;

        // The menu is expected to contain these item ids; findItem returns null otherwise, and the
        // setVisible calls would then throw.
        MenuItem fragmentItem = menu.findItem(R.id.itemNotification);
        MenuItem fragmentItemSearch = menu.findItem(R.id.itemSearch);
        MenuItem fragmentItemAttachment = menu.findItem(R.id.itemAttachment);
        fragmentItem.setVisible(true);
        fragmentItemSearch.setVisible(true);
        fragmentItemAttachment.setVisible(false);

        MenuItem itemsearch = menu.findItem(R.id.itemSearch);
        MenuItem itemRefresh = menu.findItem(R.id.itemRefresh);
        itemRefresh.setVisible(true);

        itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A refresh reruns the same download task on the thread-pool executor. Offline, it
                // only reports the failure and redraws the current rows. Returning false lets
                // normal menu handling continue.
                if (AppConstant.isNetworkAvailable(mainActivity))
                    new SpeakerListTask(SpeakerFragment.this, mainActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                {
                    AppConstant.unableConnectServer(mainActivity);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(itemsearch);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, since filtering already happened on
                // each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke rebuilds speakerList in place from the adapter's master copy.
                adapter.filter(newText);
                return true;
            }
        });

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View rootView = localInflater.inflate(R.layout.speaker_fragment, container, false);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        initializeViews(rootView);
        ConferenceApplication application = (ConferenceApplication) getActivity().getApplication();
        mainActivityTracker = application.getDefaultTracker();
        mainActivityTracker.setScreenName(TAG);

        dbAdapter = new CommonTables(mainActivity);
        try {
            // An open failure is only logged, and getSpeaker still runs afterwards.
            dbAdapter.open();
        } catch (SQLException w) {
            w.printStackTrace();
        }
        Cursor cursor = dbAdapter.getSpeaker();
        // Column 0 of each row is one speaker's JSON string, which the adapter parses when
        // binding.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                speakerList.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
            dbAdapter.close();
            adapter.notifyDataSetChanged();
            // The master copy is taken after the list is full, so clearing the search restores
            // every loaded speaker.
            adapter.setSpeakerMainList(speakerList);
        }
        else
        {
            cursor.close();
            dbAdapter.close();
            if (AppConstant.isNetworkAvailable(mainActivity))
            {
                new SpeakerListTask(this, mainActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                AppConstant.showNetworkError(mainActivity);
                // Shows the retry text, because the refresh item is how data can be loaded later.
                noDataFound();
            }
        }
        return rootView;
    }

    private void initializeViews(View rootView) {
        // Created here, before the adapter, because the adapter keeps this very list.
        speakerList=new ArrayList<String>();
        speakerRecyclerView=(RecyclerView)rootView.findViewById(R.id.recylerSpeaker);
        // Adding or removing rows does not change the RecyclerView's own size, so it skips
        // re-measuring itself.
        speakerRecyclerView.setHasFixedSize(true);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar);
        txtNoResult=(TextView)rootView.findViewById(R.id.txtNoResult);
        txtNoResult.setText("No Data Found.\nTap refresh to retry");
        progressBar.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.GONE);
        myLayoutManager = new LinearLayoutManager(getActivity());
        speakerRecyclerView.setLayoutManager(myLayoutManager);
        adapter=new SpeakerAdapter(speakerList,mainActivity,R.layout.speaker_list_row);
        speakerRecyclerView.setAdapter(adapter);
    }
    /**
     * Hides the list and shows the retry message in its place.
     */
    public void noDataFound()
    {
        speakerRecyclerView.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Shows the list and snapshots speakerList as the master list. The caller must fill
     * speakerList before calling, since filter restores from that copy.
     */
    public void notifyAdapter()
    {
        txtNoResult.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        speakerRecyclerView.setVisibility(View.VISIBLE);
        adapter.setSpeakerMainList(speakerList);
        adapter.notifyDataSetChanged();
    }
}
