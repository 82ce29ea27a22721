/*
 * Lists committee members for the current conference, kept in a local database and refreshed from
 * the server, with search in the action bar. When the view is created, initializeViews builds the
 * adapter over committeeListItem and either reads the cached table or, when it is empty, starts
 * GetCommunity. GetCommunity posts the conference id and, on a 200 response with flag true,
 * replaces the committee table with the returned members; every run ends in getDataFromDb, which
 * refills both lists from the table. Search and refresh are wired up in onCreateOptionsMenu, and
 * the static txtNoResult is also toggled by CommunityAdapter.filter.
 */
package com.rallelin.boafocus2015.Community;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ContextThemeWrapper;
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

import com.google.android.gms.analytics.Tracker;
import com.rallelin.boafocus2015.ConferenceApplication;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.db.CommitteeDbAdapter;
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.model.MemberListItem;
import com.rallelin.boafocus2015.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CommunityFragment extends Fragment {
    /**
     * committeeListItem is the list the adapter displays, changed in place by search and by
     * loading. committeeMainList holds the full unfiltered set that search reads from.
     */
    ArrayList<MemberListItem> committeeListItem;
    public static final String TAG = "Committee";
    private Menu menu;
    private RecyclerView communityRecyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager myLayoutManager;
    private Tracker mainActivityTracker;
    private ProgressBar progressBar;
    /**
     * Static so CommunityAdapter can reach it; each initializeViews call points it at the newest
     * view.
     */
    public static TextView txtNoResult;


    MainActivity mainActivity;
    CommonTables db;
    ArrayList<MemberListItem> committeeMainList;
    SearchView searchView;
    /**
     * Shows the notification, search and refresh items and hides the attachment item; each id has
     * to be present in the menu, since findItem returns null otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        MenuItem itemNotification=menu.findItem(R.id.itemNotification);
        itemNotification.setVisible(true);
        MenuItem itemSearch=menu.findItem(R.id.itemSearch);
        itemSearch.setVisible(true);
        final MenuItem itemRefresh = menu.findItem(R.id.itemRefresh);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        itemRefresh.setVisible(true);

        itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Refresh fetches again only when a network is available; otherwise it reports the
                // failure and redraws the current list unchanged. Returning false leaves the click
                // unconsumed, so other menu handling can still see it.
                if(AppConstant.isNetworkAvailable(mainActivity))
                    new GetCommunity().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else {
                    AppConstant.unableConnectServer(mainActivity);
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        // Needs the search item to declare a SearchView as its action view; the listener filters
        // on every change of the text.
        searchView= (SearchView) MenuItemCompat.getActionView(itemSearch);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, since onQueryTextChange has already filtered; returning
                // true consumes the event.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String strSearchText) {
                // Rebuilds the shown list from committeeMainList on each change. An item matches if its
                // name, either number or email contains the text, ignoring case, and an empty
                // query matches every item. An item with a null field throws and is left out of
                // the results.
                committeeListItem.clear();
                if (strSearchText == null) {
                    committeeListItem.addAll(committeeMainList);
                } else {
                    String s = strSearchText.toLowerCase(Locale.getDefault());
                    for (MemberListItem member : committeeMainList) {
                        try {
                            if (member.getName().toLowerCase(Locale.getDefault()).contains(s)
                                    || member.getContact().toLowerCase(Locale.getDefault()).contains(s)
                                    || member.getContact1().toLowerCase(Locale.getDefault()).contains(s)
                                    || member.getEmail().toLowerCase(Locale.getDefault()).contains(s)) {
                                committeeListItem.add(member);
                            }
                        } catch (NullPointerException e) {
                            Log.e("Adapter Filter", e.toString());
                        }
                    }
                }
                if (committeeListItem.size() == 0) {
                    showNoDataFound(true);
                } else {
                    showNoDataFound(false);
                }
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // Inflates this layout with PollsTheme applied over the activity's theme, without changing
        // the activity itself.
        final Context contextThemeWrapper=new ContextThemeWrapper(getActivity(),R.style.PollsTheme);
        LayoutInflater localInflater=inflater.cloneInContext(contextThemeWrapper);
        View view=localInflater.inflate(R.layout.community_fragment,container,false);
        ConferenceApplication application=(ConferenceApplication)getActivity().getApplication();
        mainActivityTracker = application.getDefaultTracker();
        // Only sets the screen name on the shared tracker; no hit is sent here.
        mainActivityTracker.setScreenName("My Agenda Screen");
        initializeViews(view);
        return view;
    }

    /**
     * onAttach runs before onCreateView, so mainActivity is set by the time initializeViews uses
     * it for the adapter, the divider and GetCommunity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity)activity;
    }

    private void initializeViews(View view) {
        // Both lists are created here and afterwards only cleared and refilled, never replaced, so
        // committeeListItem stays the same object that was passed to the adapter.
        committeeListItem=new ArrayList<>();
        committeeMainList=new ArrayList<>();
        db = new CommonTables(getActivity());
        communityRecyclerView = (RecyclerView) view.findViewById(R.id.recylerCommunity);
        communityRecyclerView.setHasFixedSize(true);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        txtNoResult=(TextView)view.findViewById(R.id.txtNoResult);
        txtNoResult.setText("No Data Found.\nTap refresh to retry");
        myLayoutManager = new LinearLayoutManager(getActivity());
        communityRecyclerView.setLayoutManager(myLayoutManager);
        communityRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mainActivity).build());
        adapter = new CommiitteelistAdapter(mainActivity, committeeListItem);
        communityRecyclerView.setAdapter(adapter);
        // The database is opened only to count cached rows; a failure to open is logged and the
        // count is still attempted.
        CommitteeDbAdapter committeeDbAdapter = new CommitteeDbAdapter(getActivity());
        try {
            committeeDbAdapter.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int count=committeeDbAdapter.getCount();
        committeeDbAdapter.close();
        // A cached table is shown without any network request; only an empty table triggers a
        // fetch, and a negative count starts neither.
        if(count>0){
            getDataFromDb();
        }
        else if(count==0)
        {
            new GetCommunity().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * true sets the text to plain "No Data Found", replacing the retry hint set in
     * initializeViews, and hides the list; false does the reverse but leaves the text as it is.
     */
    public void showNoDataFound(boolean show){
        if(show) {
            txtNoResult.setText("No Data Found");
            txtNoResult.setVisibility(View.VISIBLE);
            communityRecyclerView.setVisibility(View.GONE);
        }else {
            txtNoResult.setVisibility(View.GONE);
            communityRecyclerView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Runs on the main thread, since it touches views, both at start-up and at the end of every
     * fetch. The table is queried twice, once per list, so the search source and the shown list
     * are filled separately.
     */
    private void getDataFromDb(){
        CommitteeDbAdapter communityDbAdapter=new CommitteeDbAdapter(getActivity());
        try{
            communityDbAdapter.open();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        committeeMainList.clear();
        committeeListItem.clear();
        committeeListItem.addAll(communityDbAdapter.getMemberList());
        committeeMainList.addAll(communityDbAdapter.getMemberList());
        // The progress bar is hidden in both branches; the empty branch keeps whatever text
        // txtNoResult already has.
        if(committeeListItem.size()>0){
            communityRecyclerView.setVisibility(View.VISIBLE);
            txtNoResult.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        else {
            communityRecyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            txtNoResult.setVisibility(View.VISIBLE);
        }
        communityDbAdapter.close();
    }

    private void noDataFound(){
        communityRecyclerView.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * onPreExecute on the main thread shows the progress bar and opens db, doInBackground makes
     * the request and parses it, and onPostExecute stores the items and redraws; db stays open
     * across all three steps and is closed at the end. It runs on THREAD_POOL_EXECUTOR, so a
     * refresh during a fetch starts a second task in parallel.
     */
    private class GetCommunity extends AsyncTask<Void,Void,Void> {
        /**
         * responseCode stays 0 and flag stays false when the request throws, and onPostExecute
         * treats that as failure.
         */
        private int responseCode;
        private boolean flag;
        /**
         * Filled only in the background and read in onPostExecute, which runs after doInBackground
         * has finished.
         */
        private ArrayList<MemberListItem> items = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            communityRecyclerView.setVisibility(View.GONE);
            txtNoResult.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            try {
                db.open();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser=new JSONParser(mainActivity);
            try {
                // The request body is a JSON object with a single conference_id field taken from
                // the saved preferences; slot 0 of the result is parsed as the status code and
                // slot 1 as the JSON body.
                String[] data=jParser.sendPostReq("http://api.backend.example:1344/admin/community/list", new JSONStringer().object()
                        .key("conference_id").value(UserDataPreferences.getConferenceId(mainActivity))
                        .endObject().toString());
                responseCode=Integer.valueOf(data[0]);
                if(responseCode==200) {
                    JSONObject jObj = new JSONObject(data[1]);
                    // A body without flag counts as failure and leaves the table untouched.
                    flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                    if (flag) {
                        JSONArray jArray = jObj.getJSONArray("data");
                        // The committee table is emptied only once the server has answered with
                        // flag true; the new rows are inserted later, on the main thread. For
                        // example, a response whose data is an empty array leaves an empty table,
                        // and getDataFromDb then shows the no-data message.
                        db.resetTable("committee");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject dataObj = jArray.getJSONObject(i);
                            // Every field that is missing or JSON null is stored as an empty
                            // string, so these rows give the search in onQueryTextChange no nulls.
                            items.add(new MemberListItem(dataObj.has("name") ? (dataObj.isNull("name") ? "" : dataObj.getString("name")) : "",
                                    dataObj.has("cell") ? (dataObj.isNull("cell") ? "" : dataObj.getString("cell")) : "",
                                    dataObj.has("cell1") ? (dataObj.isNull("cell1") ? "" : dataObj.getString("cell1")) : "",
                                    dataObj.has("email") ? (dataObj.isNull("email") ? "" : dataObj.getString("email")) : "",
                                    dataObj.has("education") ? (dataObj.isNull("education") ? "" : dataObj.getString("education")) : "",
                                    dataObj.has("image") ? (dataObj.isNull("image") ? "" : dataObj.getString("image")) : "",
                                    dataObj.has("id") ? (dataObj.isNull("id") ? "" : dataObj.getString("id")) : ""));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                progressBar.setVisibility(View.GONE);
                // On failure the table is read as it stands, so a failed refresh keeps showing the
                // cached members.
                if(responseCode==200&&flag) {
                    CommitteeDbAdapter communityDbAdapter=new CommitteeDbAdapter(getActivity());
                    communityDbAdapter.insertMemberList(items);
                    communityDbAdapter.close();
                    getDataFromDb();
                }else {
                    getDataFromDb();
                }
                // Closes the connection opened in onPreExecute; if anything earlier in this block
                // throws, the catch skips this close.
                db.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
