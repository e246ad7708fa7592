package de.dravaria.moduls.api.getPlasesAndEnvets;

/**
 * An event reference by id.
 */
public class EvensModel {
    private String eventId;

    public String getEventId() {
        return eventId;
    }
}
