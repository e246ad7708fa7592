package de.dravaria.moduls.eventloader;

/**
 * An event the server stored from an import.
 */
public class EventResponse {
    private String eventId;

    public String getEventId() {
        return eventId;
    }
}
