// Stand-in for places-autocomplete's Place (com.seatgeek.placesautocomplete.model): one
// suggestion, named by its description ("name, country").
package com.seatgeek.placesautocomplete.model;

public class Place {

    public final String description;

    public Place(String description) {
        this.description = description;
    }

    /**
     * Shown in the suggestion list and put into the text field when picked.
     */
    @Override
    public String toString() {
        return description;
    }
}
