/*
 * Looks up a place's coordinates and name by place id through an HTTP request and reports them to
 * a listener. getLatLonByPlaceId appends the id to a base URL taken from string resources, fires
 * an AsyncClient GET, and on success reads result.geometry.location and result.name from the JSON
 * reply.
 */
package de.dravaria.moduls.radar.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import de.dravaria.R;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilsPlaceIdGetLatLng {
    private Context mContext;

    public UtilsPlaceIdGetLatLng(Context tContext) {
        this.mContext = tContext;
    }


    public void  getLatLonByPlaceId(String tPlaceId, final UtilsPlaceIdGetLatLngListener tListener){
        String url = mContext.getString(R.string.urlGooglePlaceDetail) + tPlaceId;


        AsyncClient<ResponseCallbackUseString> tAsyncClient =
                new AsyncClient<>(mContext, new ResponseCallbackUseString() {
                    @Override
                    public void success(String responseString) {
                        try {
                            // The reply is parsed twice, once for the location object and once for
                            // the name; any missing key throws JSONException, which is only
                            // printed, so the listener is not called.
                            JSONObject jsonObj = new JSONObject(responseString)
                                    .getJSONObject("result")
                                    .getJSONObject("geometry")
                                    .getJSONObject("location");

                            String name = new JSONObject(responseString)
                                    .getJSONObject("result").getString("name");

                            Double lat = jsonObj.getDouble("lat");
                            Double lng = jsonObj.getDouble("lng");
                            tListener.done(new LatLng(lat, lng), name);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Request failures are ignored as well, so callers get no callback on error.
                    @Override
                    public void error(String responseString, Throwable throwable, int statusCode) {

                    }
                });
        tAsyncClient.getWithUrl(url);
    }


    /**
     * Receives the coordinates and place name once a lookup succeeds.
     */
    public interface UtilsPlaceIdGetLatLngListener {
        void done(LatLng latLng, String name);
    }
}
