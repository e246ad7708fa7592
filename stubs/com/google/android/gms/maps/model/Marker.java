// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker kept in the list
// of its GoogleMap until it is removed. Nothing draws it.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mMap;
    private final MarkerOptions mOptions;
    private LatLng mPosition;
    private boolean mVisible = true;

    public Marker(List<Marker> map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
        mPosition = options.position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getSnippet() {
        return mOptions.snippet;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mMap.remove(this);
    }
}
