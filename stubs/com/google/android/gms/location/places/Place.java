// Stand-in for Google Places' Place (com.google.android.gms.location.places): a city with its
// address ("name, country") and position, read from cities.txt beside this class. The places
// stand-ins (SupportPlaceAutocompleteFragment, seatgeek's PlacesAutocompleteTextView) offer these.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Place {

    private final String mName;
    private final String mAddress;
    private final LatLng mLatLng;

    private Place(String name, String address, LatLng latLng) {
        mName = name;
        mAddress = address;
        mLatLng = latLng;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    /**
     * Shown in the suggestion list.
     */
    @Override
    public String toString() {
        return mAddress;
    }

    /**
     * Reads cities.txt: one city a line as "name;country;latitude;longitude", '#' starts a comment.
     */
    public static List<Place> cities() {
        List<Place> cities = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Place.class.getResourceAsStream("cities.txt"), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    String[] field = line.split(";");
                    cities.add(new Place(field[0], field[0] + ", " + field[1],
                            new LatLng(Double.parseDouble(field[2]), Double.parseDouble(field[3]))));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return cities;
    }
}
