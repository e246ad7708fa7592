// Stand-in for Google Maps' Circle (com.google.android.gms.maps.model): a circle kept by its
// GoogleMap until the map is cleared. Nothing draws it.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions mOptions;
    private LatLng mCenter;
    private double mRadius;

    public Circle(CircleOptions options) {
        mOptions = options;
        mCenter = options.center;
        mRadius = options.radius;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }
}
