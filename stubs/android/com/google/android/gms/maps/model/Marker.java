// Stand-in for Google Maps' Marker (the Play services map is not served): a marker that the map
// stand-in keeps; it draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    /** Nothing is drawn, so there is no info window to show. */
    public void showInfoWindow() {
    }
}
