// Stand-in for places-autocomplete's OnPlaceSelectedListener (com.seatgeek.placesautocomplete).
package com.seatgeek.placesautocomplete;

import com.seatgeek.placesautocomplete.model.Place;

public interface OnPlaceSelectedListener {

    void onPlaceSelected(Place place);
}
