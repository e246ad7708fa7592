/*
 * Adapts a NearbyResponse place into an item the marker clustering library can place, with no
 * title or snippet.
 */
package de.dravaria.moduls.radar.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;

public class MapItem implements ClusterItem {
    NearbyResponse response;

    public MapItem(NearbyResponse responseNowEvents) {
        response = responseNowEvents;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built on every call, so replacing the response through setResponse moves
        // the item.
        return new LatLng(response.getLatitude(), response.getLongitude());
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public NearbyResponse getResponse() {
        return response;
    }

    public void setResponse(NearbyResponse itemResponse) {
        response = itemResponse;
    }
}
