// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): keeps the markers, circles,
// camera, info-window adapter and listeners that the app sets, without drawing a map. Camera moves
// take effect at once; bounds are fitted with Web Mercator maths into the map fragment's view. The
// view lists the markers; tapping a marker's info window there is the info-window click.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** Width of the world at zoom 0, in dp. */
    private static final double WORLD_DP = 256;

    private final SupportMapFragment mFragment;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options, mShowMarkers);
        mMarkers.add(marker);
        mShowMarkers.run();
        return marker;
    }

    private final Runnable mShowMarkers = new Runnable() {
        @Override
        public void run() {
            ViewGroup view = (ViewGroup) mFragment.getView();
            if (view != null) {
                view.removeAllViews();
                for (Marker marker : mMarkers) {
                    marker.show(view, mInfoWindowAdapter, mOnInfoWindowClickListener);
                }
            }
        }
    };

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mShowMarkers.run();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.bounds == null ? new CameraPosition(update.target, update.zoom) : fit(update.bounds, update.padding);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
        mShowMarkers.run();
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit the view less the padding.
     * At zoom z the world is 256 * 2^z dp wide.
     */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        View view = mFragment.getView();
        float density = Resources.getSystem().getDisplayMetrics().density;
        double width = Math.max(1, (view == null ? 0 : view.getWidth()) - 2 * padding) / density;
        double height = Math.max(1, (view == null ? 0 : view.getHeight()) - 2 * padding) / density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(log2(width / WORLD_DP / lngFraction), log2(height / WORLD_DP / latFraction));
        LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(centre, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    /** Implemented by android-maps-utils' ClusterManager. */
    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    /** Implemented by android-maps-utils' ClusterManager. */
    public interface OnCameraIdleListener {

        void onCameraIdle();
    }
}
