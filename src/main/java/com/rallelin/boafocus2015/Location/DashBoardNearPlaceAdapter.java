/*
 * Binds a list of places to rows showing each name and vicinity, with the opening-hours field
 * hidden. The list and the GoogleMap both come from the constructor. Tapping a row passes that
 * place's latitude and longitude to setLatLang, which animates the map camera to it.
 */
package com.rallelin.boafocus2015.Location;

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
import com.rallelin.missicon2015.R;

import java.util.ArrayList;

public class DashBoardNearPlaceAdapter extends RecyclerView.Adapter<DashBoardNearPlaceAdapter.RecyclerViewHolder> {
    Context context;
    GoogleMap googleMap;
    ArrayList<Place> findPlaces;

    public DashBoardNearPlaceAdapter(Context context, ArrayList<Place> findPlaces, GoogleMap googleMap) {
        this.context=context;
        this.findPlaces=findPlaces;
        this.googleMap=googleMap;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.location_near_place_row,viewGroup,false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder vh, int position) {
        // With an empty list no row is bound, because getItemCount returns zero.
        if(findPlaces.size()>0) {
            vh.txtPlaceName.setText(findPlaces.get(position).getName());
            vh.txtType.setText(findPlaces.get(position).getVicinity());
            vh.txtOpeningHour.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return findPlaces.size();
    }


    /**
     * Skips the move when either coordinate is exactly 0; a null Double fails on unboxing in the
     * check, and that NullPointerException is caught and logged.
     */
    public void setLatLang(Double strLat, Double strLong){
        try {
            if ((strLat!=0)  && (strLong!=0)) {
                LatLng curPosition = new LatLng(strLat, strLong);
                // Zoom level 15 with zero tilt and zero bearing, so the map looks straight down
                // with north up.
                CameraPosition cp = new CameraPosition(curPosition,
                        15,
                        0F, 0F);
                // The camera animates over 1000 ms with no completion callback.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 1000, null);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtPlaceName;
        TextView txtType;
        TextView txtOpeningHour;
        public RecyclerViewHolder(View v) {
            super(v);
            this.txtPlaceName=(TextView)v.findViewById(R.id.txtPlaceName);
            this.txtType=(TextView)v.findViewById(R.id.txtType);
            this.txtOpeningHour=(TextView)v.findViewById(R.id.txtOpeningHour);

            //make view clicked
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the tapped row's current position in the list, which indexes
            // findPlaces.
            setLatLang(findPlaces.get(getLayoutPosition()).getLatitude(),findPlaces.get(getLayoutPosition()).getLongitude());
        }
    }
}
