package de.dravaria.moduls.api.getPlaces.model;

import java.util.List;

/**
 * A place with the ids of its events (only read by getPlaces, which nothing calls).
 */
public class PlacesResponse {
    private List<String> events;

    public List<String> getEvents() {
        return events;
    }
}
