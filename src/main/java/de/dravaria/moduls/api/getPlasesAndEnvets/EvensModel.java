package de.dravaria.moduls.api.getPlasesAndEnvets;

/**
 * An event reference (only read by getPlaces, which nothing calls).
 */
public class EvensModel {
    private String eventId;

    public String getEventId() {
        return eventId;
    }
}
