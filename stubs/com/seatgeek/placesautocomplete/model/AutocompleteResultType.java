// Stand-in for places-autocomplete's AutocompleteResultType (com.seatgeek.placesautocomplete.model).
package com.seatgeek.placesautocomplete.model;

public enum AutocompleteResultType {
    GEOCODE
}
