/*
 * Renders clustered map markers for MapItem places on a Google map, replacing the default
 * cluster-library icons. Single places get a location pin tinted one of two colours depending on
 * whether an active event falls on today's day of month, while clusters get a shrunken pin with
 * the member count drawn in its centre. Whether nearby items group at all is switched by
 * setMarkersToCluster, which shouldRenderAsCluster consults each time the library asks. Cluster
 * markers use z-index 2 so they sit above single markers at 1.
 */
package de.dravaria.moduls.radar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import de.dravaria.R;
import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;
import de.dravaria.moduls.radar.utils.MapItem;
import de.dravaria.utils.BitmapUtils;
import de.dravaria.utils.DataUtils;

import java.util.Date;

@Deprecated
public class OwnIconRendered extends DefaultClusterRenderer<MapItem> {
    /**
     * Clusters need more than this many items, so two or more places merge while a lone place
     * stays a plain marker.
     */
    private static final int MIN_CLUSTER_SIZE = 1;
    ClusterManager<MapItem> mClusterManager;
    /**
     * Set through setMarkersToCluster; false makes every cluster render as its individual markers.
     */
    private boolean shouldCluster = true;
    Context mContext;
    public OwnIconRendered(Context tContext, GoogleMap tMap, ClusterManager<MapItem> tClusterManager) {
        super(tContext, tMap, tClusterManager);
        this.mContext = tContext;
        this.mClusterManager = tClusterManager;
    }


    /**
     * Called before the marker for a ClusterItem is added to the map.
     */
    @Override
    protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        // Both tinted variants of the same pin are built on every call, before it is known which
        // one the item needs.
        BitmapDescriptor redMarker = BitmapDescriptorFactory.fromBitmap(BitmapUtils.changeBitmapColor(mContext, R.mipmap.ic_icon_marker_location, Color.parseColor("#DE6669")));
        BitmapDescriptor blueMarker = BitmapDescriptorFactory.fromBitmap(BitmapUtils.changeBitmapColor(mContext, R.mipmap.ic_icon_marker_location, Color.parseColor("#1242DA")));

        Date nowDate = new Date();
        Date startDate = new Date();
        Date endDate = new Date();

        // Red is the default, kept when the place has no active events.
        BitmapDescriptor icon = redMarker;
        // Each pass overwrites icon, so the final colour is decided by the last event in
        // getActiveEvents.
        for (NearbyResponse.EventsBean response : item.getResponse().getActiveEvents()) {
            startDate.setTime(response.getStartDate());
            endDate.setTime(response.getEndDate());

            // An event counts as today when its start, or its end if one is set (non-zero), has
            // the same DataUtils.getDayOfMonth value as now.
            if (DataUtils.getDayOfMonth(startDate) == DataUtils.getDayOfMonth(nowDate)
                    || (response.getEndDate() != 0 && DataUtils.getDayOfMonth(endDate) == DataUtils.getDayOfMonth(nowDate))) {
                icon = blueMarker;
            } else {
                icon = redMarker;
            }
        }

        markerOptions.icon(icon);
        markerOptions.zIndex(1);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<MapItem> cluster) {
        boolean render = true;
        if(shouldCluster){
            // Example: a cluster of 3 renders grouped, a cluster of 1 renders as its single
            // marker.
            render = cluster.getSize() > MIN_CLUSTER_SIZE ? true : false;
        } else {
            // With clustering switched off this always yields false.
            render = shouldCluster;
        }
        return  render;
    }

    /**
     * Called before the marker for a Cluster is added to the map.
     * The default implementation draws a circle with a rough count of the number of items.
     */
    @Override
    protected void onBeforeClusterRendered(Cluster<MapItem> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_icon_marker_location);
        // Shrinks the pin to two thirds of its size, e.g. 96x96 pixels becomes 64x64.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()/1.5f), (int) (bitmap.getHeight()/1.5f), false);

        // Canvas needs a mutable bitmap to draw into, so the scaled pin is copied as mutable
        // first.
        bitmap = bitmap.copy(bitmap.getConfig(),true); // mutable copy
        Canvas canvas = new Canvas(bitmap); // new canvas

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(61, 61, 61));
        paint.setTextSize(30);
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        Rect bounds = new Rect();
        String countText = String.valueOf(cluster.getSize());
        paint.getTextBounds(countText, 0, countText.length(), bounds);
        // Centres the count: x splits the spare width evenly, and y puts the text baseline half
        // the text height below the middle. Example: a 64-pixel pin with text 18 wide and 20 high
        // gives x = 23 and y = 42.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (bitmap.getHeight() + bounds.height()) / 2;
        canvas.drawText(countText, x, y, paint);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.zIndex(2);
    }

    /**
     * Called after the marker for a Cluster has been added to the map.
     */
    @Override
    protected void onClusterRendered(Cluster<MapItem> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
    }

    /**
     * Called after the marker for a ClusterItem has been added to the map.
     */
    @Override
    protected void onClusterItemRendered(MapItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
    }

    private Bitmap getBitmapRecizeFromRess(int tIdRessours) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), tIdRessours);
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 2.5f), (int) (bitmap.getHeight() / 2.5f), false);
    }

    /**
     * Decodes a resource and scales it to 40 percent, e.g. 100 pixels becomes 40, for use as a
     * marker icon without a renderer instance.
     */
    public static BitmapDescriptor getBitmapRecizeFromRess(int tIdRessours, Activity tMapActivity) {
        Bitmap bitmap = BitmapFactory.decodeResource(tMapActivity.getResources(), tIdRessours);
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / 2.5f), (int) (bitmap.getHeight() / 2.5f), false));
    }

    /**
     * Only changes the flag; shouldRenderAsCluster reads it when clusters are next rendered.
     */
    public void setMarkersToCluster(boolean state){
        this.shouldCluster = state;
    }
}
