// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker kept in the list
// of its GoogleMap until it is removed. The map's view lists it (icon and info window), no map drawn.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {

    private final List<Marker> mMapMarkers;
    private final MarkerOptions mOptions;
    private LatLng mPosition;
    private final Runnable mOnChange;
    private boolean mVisible = true;

    public Marker(List<Marker> mapMarkers, MarkerOptions options, Runnable onChange) {
        mMapMarkers = mapMarkers;
        mOptions = options;
        mPosition = options.position;
        mOnChange = onChange;
    }

    /** Adds this marker to the map's view: its icon, and its info window, which a tap clicks. */
    public void show(ViewGroup map, GoogleMap.InfoWindowAdapter adapter, final GoogleMap.OnInfoWindowClickListener listener) {
        if (!mVisible) {
            return;
        }
        LinearLayout row = new LinearLayout(map.getContext());
        ImageView icon = new ImageView(map.getContext());
        if (mOptions.icon != null && mOptions.icon.bitmap != null) {
            icon.setImageBitmap(mOptions.icon.bitmap);
        } else if (mOptions.icon != null) {
            icon.setImageResource(mOptions.icon.resourceId);
        }
        row.addView(icon);
        View window = adapter == null ? null : adapter.getInfoWindow(this);
        window = window != null || adapter == null ? window : adapter.getInfoContents(this);
        if (window != null) {
            row.addView(window);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onInfoWindowClick(Marker.this);
                    }
                }
            });
        }
        map.addView(row);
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
        mOnChange.run();
    }

    public void remove() {
        mMapMarkers.remove(this);
        mOnChange.run();
    }
}
