// Stand-in for places-autocomplete's PlaceDetails (com.seatgeek.placesautocomplete.model): a
// place's name and its position as geometry.location.lat/lng.
package com.seatgeek.placesautocomplete.model;

public class PlaceDetails {

    public final String name;
    public final Geometry geometry;

    public PlaceDetails(String name, double lat, double lng) {
        this.name = name;
        geometry = new Geometry(new Location(lat, lng));
    }

    public static class Geometry {

        public final Location location;

        Geometry(Location location) {
            this.location = location;
        }
    }

    public static class Location {

        public final double lat;
        public final double lng;

        Location(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }
}
