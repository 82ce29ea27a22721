/*
 * Shows accommodation rows in a RecyclerView and keeps a Google map centred on one of them. Each
 * row is a JSON string whose "accommodation" field holds a second JSON string with the hotel name,
 * address and coordinates. Binding row 0 and tapping any row both go through setLatLang, which
 * clears the map and draws a single marker. filter rebuilds the shown list from the copy stored by
 * setAccommodationMainList and switches the fragment's static views between the list and a
 * no-result message.
 */
package com.rallelin.boafocus2015.AccommodationAndMeal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rallelin.missicon2015.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is to display details of Accommodation
 */
public class AccommodationAdapter extends RecyclerView.Adapter<AccommodationAdapter.RecyclerViewHolder> {

    /**
     * Unfiltered source for filter; it stays empty until setAccommodationMainList is called, so
     * filtering before that empties the list.
     */
    ArrayList<String> accommodationMainList = new ArrayList<>();
    /**
     * The displayed list is the caller's own list object, so filter's clear and add change the
     * caller's list too.
     */
    ArrayList<String> accommodationList;
    Context context;
    GoogleMap googleMap;

    /**
     * Scratch values, overwritten on each bind and each click.
     */
    private JSONObject item;
    private String lat, lon;
    private JSONObject jsonObject;

    public AccommodationAdapter(ArrayList<String> accommodationList, Context context, GoogleMap googleMap) {
        this.accommodationList = accommodationList;
        this.context = context;
        this.googleMap = googleMap;
    }

    public void setAccommodationMainList(ArrayList<String> accommodationList) {
        // Copies rather than keeping the reference, because the list passed in is normally the one
        // filter clears; sharing it would wipe the source on the first search.
        this.accommodationMainList.clear();
        this.accommodationMainList.addAll(accommodationList);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.accomodation_list_row, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder vh, int i) {
        item = getItem(i);
        if (item != null) {
            try {
                // The field is itself a JSON string and is parsed again; if it is missing, the
                // catch leaves the views with their previous text, which for a recycled holder
                // belongs to another row.
                jsonObject = new JSONObject(item.getString("accommodation"));

                // An absent or JSON-null key yields an empty string, so the label such as "Hotel
                // name : " still shows.
                vh.txtHotelName.setText("Hotel name : " + (jsonObject.has("hotel_name") ? (jsonObject.isNull("hotel_name") ? "" : jsonObject.getString("hotel_name")) : ""));
                vh.txtDay.setText("");
                vh.txtRoomNo.setText("Room no : " + (item.has("room_no") ? (item.isNull("room_no") ? "" : item.getString("room_no")) : ""));
                vh.txtDesc.setText("Address : " + (jsonObject.has("address") ? (jsonObject.isNull("address") ? "" : jsonObject.getString("address")) : ""));
                lat = jsonObject.has("lat") ? (jsonObject.isNull("lat") ? "" : jsonObject.getString("lat")) : "";
                lon = jsonObject.has("lng") ? (jsonObject.isNull("lng") ? "" : jsonObject.getString("lng")) : "";
                // Only position 0 moves the map, so after a filter changes the first entry, its
                // rebind recentres the map.
                if (i == 0) {
                    setLatLang(lat, lon, jsonObject.has("hotel_name") ? (jsonObject.isNull("hotel_name") ? "" : jsonObject.getString("hotel_name")) : "");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return accommodationList.size();
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtHotelName;
        TextView txtDay;
        TextView txtRoomNo;
        TextView txtDesc;

        public RecyclerViewHolder(View v) {
            super(v);
            txtHotelName = (TextView) v.findViewById(R.id.txtHotelName);
            txtDay = (TextView) v.findViewById(R.id.txtDay);
            txtRoomNo = (TextView) v.findViewById(R.id.txtRoomNo);
            txtDesc = (TextView) v.findViewById(R.id.txtDesc);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition indexes the displayed list, so after filtering it picks the
            // filtered row.
            item = getItem(getLayoutPosition());
            if (item != null) {
                try {
                    jsonObject = new JSONObject(item.getString("accommodation"));
                    lat = jsonObject.has("lat") ? (jsonObject.isNull("lat") ? "" : jsonObject.getString("lat")) : "";
                    lon = jsonObject.has("lng") ? (jsonObject.isNull("lng") ? "" : jsonObject.getString("lng")) : "";
                    setLatLang(lat, lon, jsonObject.has("hotel_name") ? (jsonObject.isNull("hotel_name") ? "" : jsonObject.getString("hotel_name")) : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Get JSON element
     */
    public JSONObject getItem(int position) {
        // Returns null for invalid JSON, and callers then skip the row; an out-of-range position
        // throws instead.
        JSONObject object = null;
        try {
            object = new JSONObject(accommodationList.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Set map data
     */
    public void setLatLang(String strLat, String strLong, String title) {
        try {
            // If googleMap is null, clear throws NullPointerException, which the catch absorbs.
            googleMap.clear();
            // Coordinates are compared as text, so "0" skips the marker but "0.0" does not; an
            // empty value makes Double.valueOf throw NumberFormatException, which reaches the
            // caller's catch after the map was cleared.
            if (!strLat.equals("0") && !strLong.equals("0")) {
                LatLng curPosition = new LatLng(Double.valueOf(strLat), Double.valueOf(strLong));
                CameraPosition cp = new CameraPosition(curPosition, 12, 0, 0);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1000, null);
                MarkerOptions marker = new MarkerOptions().position(curPosition).title(title);
                googleMap.addMarker(marker);
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        // Returning false lets the map also run its default marker behaviour.
                        return false;
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    /*
    * Search filter functionality
    * @param charText
    * */
    public void filter(String charText) {
        accommodationList.clear();
        // null restores every entry; an empty query also keeps every entry because contains("") is
        // true.
        if (charText == null) {
            accommodationList.addAll(accommodationMainList);
        } else {
            charText = charText.toLowerCase(Locale.getDefault());
            for (int i = 0; i < accommodationMainList.size(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(accommodationMainList.get(i));
                    String name = "";
                    // Matches on the row's top-level name, lowercased with the default locale like
                    // the query.
                    name = jsonObject.has("name") ? (jsonObject.isNull("name") ? "" : jsonObject.getString("name")) : "";
                    if (name.toLowerCase(Locale.getDefault()).contains(charText)) {
                        accommodationList.add(accommodationMainList.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (accommodationList.size() == 0) {
            AccommodationFragment.linearMapLayout.setVisibility(View.GONE);
            AccommodationFragment.recyclerAccommodation.setVisibility(View.GONE);
            AccommodationFragment.txtNoResult.setVisibility(View.VISIBLE);
        } else {
            AccommodationFragment.linearMapLayout.setVisibility(View.VISIBLE);
            AccommodationFragment.recyclerAccommodation.setVisibility(View.VISIBLE);
            AccommodationFragment.txtNoResult.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }
}
