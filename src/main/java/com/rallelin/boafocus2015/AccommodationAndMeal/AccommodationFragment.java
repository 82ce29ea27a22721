/*
 * Builds the accommodation screen, with a map, a list and a no-result message. onAttach stores the
 * host activity before onCreateView runs. onCreateView wires the views and adapter, then fills the
 * shared list from the cached response in UserDataPreferences or, when nothing is cached, from a
 * server request run by GetAccommodationListTask. The fragment and adapter share one list object,
 * and after filling it the fragment gives the adapter a copy through setAccommodationMainList so
 * the search box can refilter. The list, the map container and the no-result text are static so
 * the adapter can toggle them.
 */
package com.rallelin.boafocus2015.AccommodationAndMeal;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.JSONParser;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * This class is to display Accommodation details
 */
public class AccommodationFragment extends Fragment{
    public static final String TAG = "Accommodation";

    /**
     * Static so AccommodationAdapter.filter can switch visibility; each new view creation replaces
     * these fields.
     */
    public static RecyclerView recyclerAccommodation;
    private RecyclerView.LayoutManager myLayoutManager;
    Menu menu;
    private MainActivity mainActivity;

    public static LinearLayout linearMapLayout;

    GoogleMap googleMap;
    private ProgressBar progressBar;
    public static TextView txtNoResult;
    private ArrayList<String> accommodationList;
    private AccommodationAdapter adapter;
    public MenuItem itemNotification;
    SearchView searchView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accommodation_fragment, container, false);
        setHasOptionsMenu(true);
        initializeViews(view);

        // A cached response skips the network; its data array is read and each row object is
        // stored back as its JSON string.
        if (UserDataPreferences.getAccommodationData(mainActivity) != null) {
            linearMapLayout.setVisibility(View.VISIBLE);
            try {
                JSONArray jArray =
                        new JSONObject(UserDataPreferences.getAccommodationData(mainActivity)).getJSONArray("data");
                for (int j = 0; j < jArray.length(); j++) {
                    JSONObject dataObj = jArray.getJSONObject(j);
                    accommodationList.add(dataObj.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty or unreadable cache shows the no-result message instead of an empty list.
            if (accommodationList.size() == 0) {
                noDataFound();
            } else {
                recyclerAccommodation.setVisibility(View.VISIBLE);
                // The main list is set after filling, so a later search starts from every loaded
                // row.
                adapter.notifyDataSetChanged();
                adapter.setAccommodationMainList(accommodationList);
            }
        } else {
            // With no cache and no network, only the error and the no-result message are shown,
            // and this method does not retry.
            if (AppConstant.isNetworkAvailable(mainActivity)) {
                new GetAccommodationListTask().execute();
            } else {
                AppConstant.showNetworkError(mainActivity);
                noDataFound();
            }
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        menu.findItem(R.id.itemNotification).setVisible(true);
        menu.findItem(R.id.itemSearch).setVisible(true);
        menu.findItem(R.id.itemAttachment).setVisible(false);

        MenuItem itemSearch = menu.findItem(R.id.itemSearch);
        itemNotification = menu.findItem(R.id.itemNotification);

        // This later call leaves the search item hidden, while the listener below is attached
        // regardless.
        itemSearch.setVisible(false);
        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return true;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity or it throws ClassCastException; every
        // later step uses mainActivity as its context.
        mainActivity = (MainActivity) activity;
    }
    /**
     * Initialize
     * @param view
     */
    private void initializeViews(View view){
        linearMapLayout = (LinearLayout)view.findViewById(R.id.linearMapLayout);
        // The list is created here and handed to the adapter, so both refer to the same object for
        // the life of this view.
        accommodationList = new ArrayList<>();
        recyclerAccommodation = (RecyclerView)view.findViewById(R.id.recyclerAccommodation);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
        txtNoResult.setText("No Accommodation details found.");

        progressBar.setVisibility(View.GONE);
        txtNoResult.setVisibility(View.GONE);

        recyclerAccommodation.setHasFixedSize(true);
        myLayoutManager = new LinearLayoutManager(mainActivity);
        recyclerAccommodation.setLayoutManager(myLayoutManager);
        recyclerAccommodation.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(mainActivity).build());

        // Requires a SupportMapFragment with id map in the layout; a null map is absorbed later by
        // setLatLang's catch.
        googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

        adapter = new AccommodationAdapter(accommodationList, mainActivity, googleMap);
        recyclerAccommodation.setAdapter(adapter);
    }

    /**
     * Shared by the cases of an empty result, a failed request and no network; the catch covers
     * views not yet assigned.
     */
    public void noDataFound(){
        try {
            recyclerAccommodation.setVisibility(View.GONE);
            linearMapLayout.setVisibility(View.GONE);
            txtNoResult.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Get the list of Accommodation from server
     */
    public class GetAccommodationListTask extends AsyncTask<Void, Void, Void> {
        /**
         * These stay false and 0 if the request throws, and onPostExecute then treats the request
         * as failed.
         */
        private boolean flag;
        private int responseCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner replaces the list only when nothing is loaded yet.
            if (accommodationList.size() == 0) {
                recyclerAccommodation.setVisibility(View.GONE);
                txtNoResult.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jParser = new JSONParser(mainActivity);
            try {
                // Posts a JSON body holding only user_id; data[0] is the status code as text and
                // data[1] is the response body.
                String data[] = jParser.sendPostReq("http://api.company.example:1344/user-allocated-accommodation/list",
                        new JSONStringer().
                                object().
                                key("user_id").
                                value(UserDataPreferences.getUserId(mainActivity)).
                                endObject().
                                toString());
                responseCode = Integer.valueOf(data[0]);

                if (responseCode == 200) {
                    JSONObject jObj = new JSONObject(data[1]);
                    // A missing flag counts as false, so the rows are neither cached nor listed.
                    flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;

                    if (flag) {
                        JSONArray jArray = jObj.getJSONArray("data");
                        // The whole response is cached, so the next onCreateView reads it instead
                        // of calling the server.
                        UserDataPreferences.saveAccommodationData(mainActivity, jObj.toString());
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject dataObj = jArray.getJSONObject(j);
                            // Rows are added to the shared list here, before onPostExecute
                            // notifies the adapter.
                            accommodationList.add(dataObj.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                progressBar.setVisibility(View.GONE);

                // A success with an empty data array shows the no-result view; on a failure, rows
                // already present stay visible.
                if (responseCode == 200 && flag) {
                    if (accommodationList.size() == 0) {
                        noDataFound();
                    } else {
                        linearMapLayout.setVisibility(View.VISIBLE);
                        recyclerAccommodation.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        adapter.setAccommodationMainList(accommodationList);
                    }
                } else {
                    if (accommodationList.size() == 0) {
                        noDataFound();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
