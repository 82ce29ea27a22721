// Stand-in for Google Maps' BitmapDescriptor (the Play services map is not served): what a marker
// would be drawn with, a drawable resource or a hue of the default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
