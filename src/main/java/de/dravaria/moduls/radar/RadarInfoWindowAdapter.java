/*
 * Builds the custom info window for a tapped radar marker from a place serialised as JSON into the
 * marker's snippet. getInfoWindow decodes the snippet with Gson and inflates a layout that shows
 * the place name.
 */
package de.dravaria.moduls.radar;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;

class RadarInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Activity mContext;

    RadarInfoWindowAdapter(FragmentTemplate tFragmentTemplate) {
        mContext = tFragmentTemplate.getActivity();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;
        // Markers without a snippet return null, and since getInfoContents also returns null the
        // map falls back to its default window.
        if (marker.getSnippet() != null) {
            Gson gson = new Gson();
            // The snippet must hold JSON in the NearbyResponse shape; malformed text makes Gson
            // throw.
            NearbyResponse response = gson.fromJson(marker.getSnippet(), NearbyResponse.class);
            view = setData(response);
        }

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    private View setData(NearbyResponse response) {


        View view = mContext.getLayoutInflater().inflate(R.layout.custom_info_contents,
                null);

        Log.d("RadarInfoWindowAdapter", "placeResponseNew " + response.getLocationId());

        TextView title = view
                .findViewById(R.id.title);


        TextView location = view
                .findViewById(R.id.textContent);



        title.setText(response.getName());

        return view;
    }
}
