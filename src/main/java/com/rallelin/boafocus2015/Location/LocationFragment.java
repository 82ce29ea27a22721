/*
 * Shows conference venues and the places near them on a Google map, with a list of those places
 * below the map. Venues come from a JSON array stored through UserDataPreferences.getLocation, and
 * each one with usable coordinates gets a custom marker. Nearby places come either from the saved
 * list or from the GetPlaces task, which fills the shared findPlacesList that the adapter and the
 * yellow markers read. Tapping a venue marker redraws the map, opens a detail dialog and loads
 * places near that venue. onAttach must run before onCreateView, and initializeView must run
 * before the venue loop, because that loop uses the map and views it sets.
 */
package com.rallelin.boafocus2015.Location;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rallelin.boafocus2015.MainActivity;
import com.rallelin.boafocus2015.Util.AppConstant;
import com.rallelin.boafocus2015.Util.UserDataPreferences;
import com.rallelin.boafocus2015.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the Context for preferences, dialogs and the adapter, so it is
     * read only after attach.
     */
    MainActivity mainActivity;
    Menu menu;
    GoogleMap googleMap;
    private Button btnAgenda, btnSpeaker, btnCommittee;
    private ImageView imgMapConfPosition;
    /**
     * lat and lng are scratch values overwritten by every loop and click handler. latFirst,
     * lngFirst and nameFirst come from venue index 0, and focuslat/focuslng are the camera
     * button's fallback.
     */
    private String lat, lng, latFirst, lngFirst, focuslat, focuslng, nameFirst;
    /**
     * Set by clearAndAddMarker for the selected venue. While they are null, the camera button
     * falls back to focuslat/focuslng.
     */
    private String latPosition, lngPosition, namePosition;
    private JSONArray jsonArray;
    public static final String TAG = "Venue Details";
    private RecyclerView recylerDashboard;
    private RecyclerView.LayoutManager myLayoutManager;
    /**
     * Created in initializeView and given to the adapter as the same instance, so filling it and
     * calling notifyDataSetChanged is how the list refreshes.
     */
    public static ArrayList<Place> findPlacesList;
    private DashBoardNearPlaceAdapter adapter;
    String placeType = "";
    private TextView txtNoResult, txtNearByPlaceTitle;
    private ProgressBar progressBar;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views inflated through this wrapper take PollsTheme instead of the activity theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View rootView = localInflater.inflate(R.layout.location_fragment, container, false);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        initializeView(rootView);
        try {
            // A parse failure jumps to the catch and leaves the map without venue markers.
            jsonArray = new JSONArray(UserDataPreferences.getLocation(mainActivity));
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A missing or JSON-null "lat" becomes "", and the check below skips it.
                    lat = jsonObject.has("lat") ? (!jsonObject.isNull("lat") ? jsonObject.getString("lat") : "") : "";
                    lng = jsonObject.has("lng") ? (!jsonObject.isNull("lng") ? jsonObject.getString("lng") : "") : "";
                    // The strings are compared exactly, so "0" and "" are skipped, but "0.0" gets
                    // a marker.
                    if (!lat.equals("0") && !lng.equals("0") && !lat.equals("") && !lng.equals("")) {
                        setLatLang(lat, lng, jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : "");
                        // Only index 0 records the first and focus values and starts a nearby
                        // search. If index 0 fails the check, no search runs when the view opens.
                        if (i == 0) {
                            latFirst = lat;
                            lngFirst = lng;
                            focuslat = lat;
                            focuslng = lng;
                            nameFirst = (jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : "");
                            txtNearByPlaceTitle.setText("Near by places of " + (jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : ""));
                            // Index 0 is passed on, so getNearestPlace may use the saved list
                            // instead of the network.
                            getNearestPlace(Double.valueOf(lat), Double.valueOf(lng), i);
                        }
                    }
                    Log.d("Conference====>", "" + i);
                }
                // Each setLatLang animates to its own venue, so this call brings the camera back
                // to the first one. If index 0 was skipped, latFirst is null and the
                // NullPointerException catch in setLatLang absorbs it.
                setLatLang(latFirst, lngFirst, nameFirst);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // Only the notification item stays visible on this screen.
        menu.findItem(R.id.itemNotification).setVisible(true);
        menu.findItem(R.id.itemAttachment).setVisible(false);
        menu.findItem(R.id.itemSearch).setVisible(false);
    }


    public void initializeView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
        imgMapConfPosition = (ImageView) view.findViewById(R.id.imgMapConfPosition);
        // The map comes from the child SupportMapFragment in the layout, so this must run after
        // inflation.
        googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        recylerDashboard = (RecyclerView) view.findViewById(R.id.recylerDashboard);
        recylerDashboard.setHasFixedSize(true);
        myLayoutManager = new LinearLayoutManager(mainActivity);
        recylerDashboard.setLayoutManager(myLayoutManager);

        recylerDashboard.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mainActivity).build());
        findPlacesList = new ArrayList<>();
        // The adapter gets the map as well as the list.
        adapter = new DashBoardNearPlaceAdapter(mainActivity, findPlacesList, googleMap);
        recylerDashboard.setAdapter(adapter);
        btnAgenda = (Button) view.findViewById(R.id.btnAgenda);
        btnSpeaker = (Button) view.findViewById(R.id.btnSpeakers);
        btnCommittee = (Button) view.findViewById(R.id.btnCommittee);
        btnAgenda.setOnClickListener(this);
        btnSpeaker.setOnClickListener(this);
        btnCommittee.setOnClickListener(this);
        imgMapConfPosition.setOnClickListener(this);
        // The venue loop in onCreateView writes to this title, so it must be found here first.
        txtNearByPlaceTitle = (TextView) view.findViewById(R.id.txtNearByPlaceTitle);

    }

    /**
     * Parses both strings, animates the camera to zoom 13 over 1000 ms, adds a custom marker
     * titled with the venue name, and installs a marker click listener. Coordinates of "0" are
     * ignored. A null string throws a NullPointerException, which is caught.
     */
    public void setLatLang(String strLat, String strLong, String title) {
        try {
            if (!strLat.equals("0") && !strLong.equals("0")) {
                LatLng curPosition = new LatLng(Double.valueOf(strLat), Double.valueOf(strLong));
                CameraPosition cp = new CameraPosition(curPosition, 13, 0, 0);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1000, null);
                MarkerOptions marker = new MarkerOptions().title(title).position(curPosition)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));
                // The map keeps one marker click listener, so each call replaces the last, and the
                // one set most recently here or in setLatLangMarker handles every marker.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        // Markers are matched to venues by title only. Any nearby place whose name
                        // equals a venue name is treated as that venue.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name = (jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : "");
                                if (name.equals(marker.getTitle())) {
                                    // This reloads jsonArray from preferences, and the loop then
                                    // continues over the new array, which has the same content.
                                    clearAndAddMarker(i);
                                    showDialog(jsonObject);
                                    lat = jsonObject.has("lat") ? (!jsonObject.isNull("lat") ? jsonObject.getString("lat") : "") : "";
                                    lng = jsonObject.has("lng") ? (!jsonObject.isNull("lng") ? jsonObject.getString("lng") : "") : "";
                                    if (!lat.equals("") && !lng.equals("")) {
                                        txtNearByPlaceTitle.setText("Near by places of " + (jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : ""));
                                        // Passing the venue index means only index 0 can reuse or
                                        // save the cached list.
                                        getNearestPlace(Double.valueOf(lat), Double.valueOf(lng), i);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning false keeps the map's default behaviour of centring on the
                        // marker and showing its info window.
                        return false;
                    }
                });
                googleMap.addMarker(marker);
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        // The first four ids belong to views in the showDialog dialog, which share this listener.
        switch (view.getId()) {
            case R.id.txtLink:
                AppConstant.openUrl(mainActivity, ((TextView) view).getText().toString());
                break;
            case R.id.txtCell:
                AppConstant.makeCall(mainActivity, ((TextView) view).getText().toString());
                break;
            case R.id.txtMobile:
                AppConstant.makeCall(mainActivity, ((TextView) view).getText().toString());
                break;
            case R.id.txtEmail:
                AppConstant.sendEmail(mainActivity, ((TextView) view).getText().toString());
                break;
            case R.id.imgMapConfPosition:
                // Before any venue marker is tapped, latPosition is null and the camera goes to
                // the first venue.
                setCameraToConfMarker(latPosition, lngPosition);
                break;
            case R.id.btnAgenda:
                // Menu indexes 1, 2 and 7 must match the order of the drawer menu items.
                mainActivity.mNavigationView.getMenu().getItem(1).setChecked(true);
                // The stored position is updated before displayView, so MainActivity sees the new
                // selection.
                mainActivity.mCurrentSelectedPosition = 1;
                mainActivity.displayView(1);
                break;
            case R.id.btnSpeakers:
                mainActivity.mNavigationView.getMenu().getItem(2).setChecked(true);
                mainActivity.mCurrentSelectedPosition = 2;
                mainActivity.displayView(2);
                break;
            case R.id.btnCommittee:
                mainActivity.mNavigationView.getMenu().getItem(7).setChecked(true);
                mainActivity.mCurrentSelectedPosition = 7;
                mainActivity.displayView(7);
                break;
        }

    }

    /**
     * Moves the camera like setLatLang but adds no marker. Null coordinates fall back to
     * focuslat/focuslng, a latitude of "0" leaves the camera where it is, and parse errors are
     * caught.
     */
    private void setCameraToConfMarker(String latitude, String longitude) {
        if (longitude != null && longitude != null) {
            if (!latitude.equals("0") && !latitude.equals("0")) {
                try {
                    LatLng curPosition = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                    CameraPosition cp = new CameraPosition(curPosition, 13, 0, 0);
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1000, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                LatLng curPosition = new LatLng(Double.valueOf(focuslat), Double.valueOf(focuslng));
                CameraPosition cp = new CameraPosition(curPosition, 13, 0, 0);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1000, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * For index 0 with a non-empty saved list, this reuses the list without a network call.
     * Otherwise it starts GetPlaces with a radius of 10000. With no network nothing happens, and
     * findPlacesList keeps its earlier content.
     */
    public void getNearestPlace(double lat, double lon, int location) {
        if (location == 0 && UserDataPreferences.getPlaceList(mainActivity) != null && UserDataPreferences.getPlaceList(mainActivity).size() > 0) {
            findPlacesList.clear();
            findPlacesList.addAll(UserDataPreferences.getPlaceList(mainActivity));
            if (findPlacesList.size() > 0) {
                txtNoResult.setVisibility(View.GONE);
                for (int i = 0; i < findPlacesList.size(); i++) {
                    // Each place gets a yellow marker, and its index supplies the marker title.
                    setLatLangMarker(findPlacesList.get(i).getLatitude(), findPlacesList.get(i).getLongitude(), i);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            // Several place types are sent in one request, separated by pipes.
            placeType = "food|park|shopping_mall|movie_theater|atm";
            if (AppConstant.isNetworkAvailable(mainActivity)) {
                // A new task runs on each call. The venue index is passed so onPostExecute saves
                // results only for the first venue.
                new GetPlaces(getActivity(), (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map), placeType, 10000, lat, lon, location).execute();
            }
        }
    }

    /**
     * Adds a yellow marker titled with findPlacesList.get(position), so position must be a valid
     * index in that list.
     */
    public void setLatLangMarker(Double strLat, Double strLong, int position) {
        try {
            // Comparing a Double with 0 unboxes it, so a null coordinate throws a
            // NullPointerException, which is caught below. A place parsed with a missing
            // coordinate (0) gets no marker.
            if (strLat != 0 && strLong != 0) {
                LatLng curPosition = new LatLng(strLat, strLong);
                googleMap.addMarker(new MarkerOptions().position(curPosition)
                        .title((findPlacesList.get(position).getName()))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Records whether the tapped marker matched a venue.
                        boolean flag = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name = (jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : "");
                                if (name.equals(marker.getTitle())) {
                                    clearAndAddMarker(i);
                                    showDialog(jsonObject);
                                    flag = true;
                                    lat = jsonObject.has("lat") ? (!jsonObject.isNull("lat") ? jsonObject.getString("lat") : "") : "";
                                    lng = jsonObject.has("lng") ? (!jsonObject.isNull("lng") ? jsonObject.getString("lng") : "") : "";
                                    if (!lat.equals("") && !lng.equals("")) {
                                        txtNearByPlaceTitle.setText("Near by places of " + (jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : ""));
                                        getNearestPlace(Double.valueOf(lat), Double.valueOf(lng), i);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!flag) {
                            // A tapped nearby place only shows its own info window, with no dialog
                            // and no new search.
                            marker.showInfoWindow();
                        }
                        return false;
                    }
                });
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

    }

    /**
     * Clears every marker, including the yellow ones, reloads the venues from preferences and
     * redraws them. It records the coordinates and name of the venue at position, updates the
     * title, and then recentres on that venue.
     */
    private void clearAndAddMarker(int position) {
        try {
            googleMap.clear();
            jsonArray = new JSONArray(UserDataPreferences.getLocation(mainActivity));
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    lat = jsonObject.has("lat") ? (!jsonObject.isNull("lat") ? jsonObject.getString("lat") : "") : "";
                    lng = jsonObject.has("lng") ? (!jsonObject.isNull("lng") ? jsonObject.getString("lng") : "") : "";
                    // Unlike onCreateView, only "0" is excluded here.
                    if (!lat.equals("0") && !lng.equals("0")) {
                        setLatLang(lat, lng, jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : "");
                        if (i == position) {
                            latPosition = lat;
                            lngPosition = lng;
                            namePosition = (jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : "");
                            // nameFirst follows the selection too, so it names the last venue
                            // chosen.
                            nameFirst = (jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : "");
                            txtNearByPlaceTitle.setText("Near by places of " + (jsonObject.has("name") ? (!jsonObject.isNull("name") ? jsonObject.getString("name") : "") : ""));
                        }
                    }
                }
                // Runs after the loop so the camera ends on the selected venue, not the last one
                // drawn.
                setLatLang(latPosition, lngPosition, namePosition);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a title-less dialog with the venue's address, cell, phone, email and link. A missing
     * or null key shows as empty text, and the JSON "phone" value goes into txtMobile.
     */
    public void showDialog(JSONObject jsonObject) {
        Dialog detail = new Dialog(mainActivity);
        detail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detail.setContentView(R.layout.detail);
        // The width is the screen width minus 100 pixels, and the height wraps the content.
        detail.getWindow().setLayout(AppConstant.getScreenWidth(mainActivity) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        detail.show();
        // The views are looked up on the dialog, not the fragment, after it is shown.
        TextView txtAddress = (TextView) detail.findViewById(R.id.txtAddress);
        TextView txtCell = (TextView) detail.findViewById(R.id.txtCell);
        TextView txtMobile = (TextView) detail.findViewById(R.id.txtMobile);
        TextView txtEmail = (TextView) detail.findViewById(R.id.txtEmail);
        TextView txtLink = (TextView) detail.findViewById(R.id.txtLink);
        try {
            txtAddress.setText(jsonObject.has("address") ? (!jsonObject.isNull("address") ? jsonObject.getString("address") : "") : "");
            txtCell.setText(jsonObject.has("cell") ? (!jsonObject.isNull("cell") ? jsonObject.getString("cell") : "") : "");
            txtMobile.setText(jsonObject.has("phone") ? (!jsonObject.isNull("phone") ? jsonObject.getString("phone") : "") : "");
            txtEmail.setText(jsonObject.has("email") ? (!jsonObject.isNull("email") ? jsonObject.getString("email") : "") : "");
            txtLink.setText(jsonObject.has("link") ? (!jsonObject.isNull("link") ? jsonObject.getString("link") : "") : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These views share this fragment's onClick, which reads the link, phone and email from
        // the clicked view, so from this venue.
        txtCell.setOnClickListener(this);
        txtMobile.setOnClickListener(this);
        txtEmail.setOnClickListener(this);
        txtLink.setOnClickListener(this);
    }

    /**
     * As an inner class it uses the fragment's views and shared list. onPreExecute hides the list
     * and shows progress, doInBackground queries PlacesService off the main thread and fills
     * findPlacesList, and onPostExecute draws markers and refreshes the adapter on the main
     * thread.
     */
    public class GetPlaces extends AsyncTask<Void, Void, ArrayList<Place>> {
        private ProgressDialog dialog;
        CharSequence progressDialogMessage = null;
        private Context context;
        private String places;
        private int radius;
        SupportMapFragment mapFrag;
        double latitude;
        double longitude;
        String Browser_API_KEY;
        private int location;

        public GetPlaces(Activity context, SupportMapFragment callerFragment, String places, int radius, double latitude, double longitude, int location) {
            this.context = context;
            this.places = places;
            this.radius = radius;
            mapFrag = callerFragment;
            this.latitude = latitude;
            this.longitude = longitude;
            // The API key is read from a string resource in the constructor, while a Context is at
            // hand.
            Browser_API_KEY = context.getResources().getString(R.string.browser_key);
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            txtNoResult.setVisibility(View.GONE);
            recylerDashboard.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<Place> doInBackground(Void... arg0) {

            ArrayList<Place> alPlaces = null;
            try {
                // The list is emptied first, so it holds only this venue's places.
                findPlacesList.clear();
                PlacesService pService = new PlacesService(Browser_API_KEY);
                // If this returns null, addAll below throws a NullPointerException, the catch
                // returns null, and the list stays empty.
                alPlaces = pService.findPlaces(latitude, longitude, places, radius);
                if (alPlaces != null)
                    for (int i = 0; i < alPlaces.size(); i++) {
                        Place placeDetail = alPlaces.get(i);
                        Log.d("place detail", "places : " + placeDetail.getName());
                    }
                findPlacesList.addAll(alPlaces);
            } catch (Exception e) {
                e.printStackTrace();
                alPlaces = null;
            }
            return alPlaces;
        }

        @Override
        protected void onPostExecute(ArrayList<Place> list) {
            super.onPostExecute(list);
            progressBar.setVisibility(View.GONE);
            try {
                // The outcome depends on findPlacesList, not on the returned list.
                if (findPlacesList.size() > 0) {
                    txtNoResult.setVisibility(View.GONE);
                    recylerDashboard.setVisibility(View.VISIBLE);
                    if (location == 0) {
                        // Only results for venue index 0 are saved, which is the cache
                        // getNearestPlace reuses.
                        UserDataPreferences.saveNearByPlacesList(mainActivity, findPlacesList);
                    }
                    for (int i = 0; i < findPlacesList.size(); i++) {
                        setLatLangMarker(findPlacesList.get(i).getLatitude(), findPlacesList.get(i).getLongitude(), i);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The list stays hidden from onPreExecute, so only the no-result text shows.
                    txtNoResult.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
