/*
 * Shows the conference's exhibitors in a RecyclerView, reading them from the local database when
 * the view is built and fetching them from the server when the table is empty or the user taps
 * refresh. Two lists are kept: exhibitorsMainList holds every loaded row and exhibitorsList holds
 * the rows on screen, which the adapter is built on. Search text filters the main list into the
 * shown list by a case-insensitive substring match on the name. GetExhibitorsTask posts the
 * conference id in the background, then on the main thread replaces the exhibitors table with the
 * parsed rows and reloads both lists from it.
 */
package com.rallelin.boafocus2015.Exhibitors;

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
import com.rallelin.boafocus2015.db.CommonTables;
import com.rallelin.boafocus2015.model.ExhibitorsData;
import com.rallelin.missicon2015.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ExhibitorsFragment extends Fragment {
    public static final String TAG="Exhibitors";
    private RecyclerView.LayoutManager myLayoutManager;
    /**
     * Static, so every instance of this fragment shares the adapter created by the most recent
     * initializeViews call.
     */
    public static ExhibitorsAdapter adapter;
    public ProgressBar progressBar;
    public static TextView txtNoResult;
    public RecyclerView recyclerExhibitors;

    CommonTables db;

    /**
     * The same list object the adapter was given; filtering and reloads change it in place with
     * clear and addAll, so the adapter keeps reading it.
     */
    public ArrayList<ExhibitorsData> exhibitorsList;
    /**
     * Every loaded exhibitor, the unfiltered source each search runs against; it is refilled only
     * from the database.
     */
    ArrayList<ExhibitorsData> exhibitorsMainList;

    private Tracker mainActivityTracker;
    MainActivity mainActivity;

    SearchView searchView;

    Menu menu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only attach to a MainActivity; the stored activity is
        // the Context for the database, network checks and adapter.
        mainActivity = (MainActivity) activity;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu=menu;
        menu.findItem(R.id.itemNotification).setVisible(true);
        menu.findItem(R.id.itemSearch).setVisible(true);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        final MenuItem itemSearch = menu.findItem(R.id.itemSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);

        MenuItem itemRefresh=menu.findItem(R.id.itemRefresh);
        itemRefresh.setVisible(true);
        itemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(AppConstant.isNetworkAvailable(mainActivity)){
                    // The thread-pool executor lets this fetch run without queuing behind other
                    // AsyncTasks on the default serial executor.
                    new GetExhibitorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    AppConstant.unableConnectServer(mainActivity);
                }
                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // after the refresh starts.
                return false;
            }
        });
        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                exhibitorsList.clear();
                if (query == null) {
                    exhibitorsList.addAll(exhibitorsMainList);
                } else {
                    // Both sides are lowered with the default locale, so a query "TECH" matches a
                    // name "Hightech Ltd".
                    query = query.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < exhibitorsMainList.size(); i++) {
                        if (exhibitorsMainList.get(i).getName().toLowerCase(Locale.getDefault()).contains(query)) {
                            exhibitorsList.add(exhibitorsMainList.get(i));
                        }
                    }
                }
                // This path does not call showNoResult; notifyAdapter makes the list visible
                // whatever the filter matched.
                notifyAdapter();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                exhibitorsList.clear();
                if (query == null) {
                    exhibitorsList.addAll(exhibitorsMainList);
                } else {
                    query = query.toLowerCase(Locale.getDefault());
                    for (int i = 0; i < exhibitorsMainList.size(); i++) {
                        if (exhibitorsMainList.get(i).getName().toLowerCase(Locale.getDefault()).contains(query)) {
                            exhibitorsList.add(exhibitorsMainList.get(i));
                        }
                    }
                }
                // Runs first so the no-result text reflects the filtered count before the adapter
                // refreshes.
                showNoResult();
                notifyAdapter();
                return true;
            }
        });
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
        View v = inflater.cloneInContext(cw).inflate(R.layout.quetion_and_answer, container, false);
        // Without this call onCreateOptionsMenu is not called, and the search and refresh
        // listeners are never attached.
        setHasOptionsMenu(true);
        ConferenceApplication application = (ConferenceApplication) getActivity().getApplication();
        mainActivityTracker=application.getDefaultTracker();
        mainActivityTracker.setScreenName(TAG);

        // Must run before the database read because it creates both lists and the adapter.
        initializeViews(v);

        db=new CommonTables(mainActivity);
        // A failed open is only logged, and the read below still runs.
        try {
            db.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        exhibitorsList.addAll(db.getExhibitors());
        db.close();
        // Copies the loaded rows so the search source and the shown list start out identical.
        exhibitorsMainList.addAll(exhibitorsList);
        // Stored rows are shown without a network call; with none stored, a fetch runs only if a
        // network is available, otherwise an error is shown.
        if (exhibitorsList.size() > 0) {
            notifyAdapter();
        } else if(AppConstant.isNetworkAvailable(mainActivity)){
            new GetExhibitorsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            AppConstant.showNetworkError(mainActivity);
        }

        return v;
    }

    private void initializeViews(View v) {
        exhibitorsList =new ArrayList<>();
        exhibitorsMainList=new ArrayList<>();
        recyclerExhibitors=(RecyclerView)v.findViewById(R.id.recyclerQuetionAnswer);
        progressBar=(ProgressBar)v.findViewById(R.id.progressBar);
        txtNoResult=(TextView)v.findViewById(R.id.txtNoResult);
        // Default message for an empty result, also shown when a search matches nothing.
        txtNoResult.setText("No Data Found.\nTap refresh to retry");

        // Both stay hidden until a load or fetch decides which to show.
        progressBar.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.GONE);

        recyclerExhibitors.setHasFixedSize(true);

        //Apply layout manager
        myLayoutManager = new LinearLayoutManager(mainActivity);
        recyclerExhibitors.setLayoutManager(myLayoutManager);
        //Apply adapter
        adapter =new ExhibitorsAdapter(exhibitorsList,mainActivity,this);
        recyclerExhibitors.setAdapter(adapter);
    }

    //Call when No data found
    public void noDataFound() {
        recyclerExhibitors.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    //Call to reset Adapter
    public void notifyAdapter() {
        recyclerExhibitors.setVisibility(View.VISIBLE);
        // Notifies before passing the list to the adapter; both refer to the same exhibitorsList
        // object.
        adapter.notifyDataSetChanged();
        adapter.setExhibitorsMainList(exhibitorsList);
    }
    //Call to show No result after search any item
    public void showNoResult() {
        if (exhibitorsList.size() == 0) {
            recyclerExhibitors.setVisibility(View.GONE);
            txtNoResult.setVisibility(View.VISIBLE);
        } else {
            recyclerExhibitors.setVisibility(View.VISIBLE);
            txtNoResult.setVisibility(View.GONE);
        }
    }

    /**
     * dataList is filled on the background thread in doInBackground and read only on the main
     * thread in onPostExecute, after the background work ends.
     */
    private class GetExhibitorsTask extends AsyncTask<Void,Void,Void>{
        ArrayList<ExhibitorsData> dataList=new ArrayList<>();
        private int responseCode;
        private boolean flag;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list while the request runs; onPostExecute hides the progress bar again.
            recyclerExhibitors.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser=new JSONParser(mainActivity);
            try {
                JSONStringer jsonStringer=new JSONStringer().object()
                        .key("conference_id").value(UserDataPreferences.getConferenceId(mainActivity)).endObject();
                String[] jsonData=jParser.sendPostReq("http://api.eventserver.example:1344/admin/product/list", jsonStringer.toString());
                // As used here, element 0 of the result is the HTTP status as text and element 1
                // is the body; a non-numeric status throws and is caught below.
                responseCode=Integer.valueOf(jsonData[0]);
                if(responseCode==200){
                    JSONObject jObj=new JSONObject(jsonData[1]);
                    // A missing flag counts as false, which leaves dataList empty.
                    flag= jObj.has("flag")?jObj.getBoolean("flag"):false;
                    if (flag){
                        JSONArray jsonArray=jObj.getJSONArray("data");

                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject dataObj=jsonArray.getJSONObject(i);
                            // Missing fields become empty strings instead of throwing.
                            String name= dataObj.has("name")?dataObj.getString("name"):"";
                            String desc=dataObj.has("desc")?dataObj.getString("desc"):"";
                            String moreinfo=dataObj.has("url")?dataObj.getString("url"):"";
                            String id=dataObj.has("id")?dataObj.getString("id"):"";
                            String images="";
                        try {
                            // Images are kept as JSON array text, e.g. ["a.jpg","b.jpg"]; if this
                            // read fails, images stays "" and the row is still added.
                            images=dataObj.has("images")?dataObj.getJSONArray("images").toString():"";
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                            dataList.add(new ExhibitorsData(id,name,desc,images,id,moreinfo));
                        }
                    }
                }

            }catch (Exception e){
                // Any exception keeps whatever rows were added before it, possibly none.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            try {
                db.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // With no rows the stored table is left untouched and only the no-data message
            // appears.
            if(dataList.size()==0){
                noDataFound();
            }
            else{
                // The table is cleared before inserting so a refresh replaces old rows rather than
                // adding duplicates.
                db.resetTable("exhibitors");
                for(int i=0;i<dataList.size();i++){
                    db.addExhibitors(dataList.get(i).getName(),dataList.get(i).getDesc(),dataList.get(i).getImages(),dataList.get(i).getContact(),dataList.get(i).getMoreinfo());
                }
                exhibitorsList.clear();
                // The lists are reloaded from the database, so the screen shows exactly what was
                // stored.
                exhibitorsList.addAll(db.getExhibitors());
                exhibitorsMainList.clear();
                exhibitorsMainList.addAll(exhibitorsList);
                notifyAdapter();
            }
            db.close();
        }
    }
}
