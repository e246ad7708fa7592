package de.dravaria.moduls.api.getPlaces.model;

import java.util.List;

/**
 * A place with the ids of its events.
 */
public class PlacesResponse {
    private List<String> events;

    public List<String> getEvents() {
        return events;
    }
}
