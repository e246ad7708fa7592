// Stand-in for places-autocomplete's PlacesAutocompleteTextView (com.seatgeek.placesautocomplete):
// a text field that suggests, as the user types, the cities of the places stand-in's list
// (com.google.android.gms.location.places.Place.cities()) and answers a picked one's details with
// its coordinates. The list holds cities (geocode results) under one name each, so the result type
// and language code change nothing.
package com.seatgeek.placesautocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.model.PlaceDetails;

import java.util.ArrayList;
import java.util.List;

public class PlacesAutocompleteTextView extends AutoCompleteTextView {

    private final List<com.google.android.gms.location.places.Place> mCities =
            com.google.android.gms.location.places.Place.cities();
    private OnPlaceSelectedListener mListener;

    public PlacesAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<Place> places = new ArrayList<>();
        for (com.google.android.gms.location.places.Place city : mCities) {
            places.add(new Place(city.getAddress().toString()));
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, places));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onPlaceSelected((Place) getAdapter().getItem(position));
            }
        });
    }

    public void setLanguageCode(String languageCode) {
    }

    public void setResultType(AutocompleteResultType resultType) {
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Answers at once; a place that is not in the city list fails.
     */
    public void getDetailsFor(Place place, DetailsCallback callback) {
        for (com.google.android.gms.location.places.Place city : mCities) {
            if (city.getAddress().toString().equals(place.description)) {
                callback.onSuccess(new PlaceDetails(city.getName().toString(),
                        city.getLatLng().latitude, city.getLatLng().longitude));
                return;
            }
        }
        callback.onFailure(new IllegalArgumentException("Unknown place " + place.description));
    }
}
