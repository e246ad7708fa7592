/*
 * Write-only holder for the data posted per imported event: an id, a name, a description, two
 * times as longs and a Location. It has no getters, so whatever posts it reads the fields
 * directly.
 */
package de.dravaria.moduls.eventloader;

/**
 * One imported event as it is posted to the server.
 */
public class SendEventInfo {
    private String eventId;
    private String name;
    private String description;
    /**
     * A time that is never set stays 0, because the field is a primitive long.
     */
    private long startTime;
    private long endTime;
    private Location location;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
