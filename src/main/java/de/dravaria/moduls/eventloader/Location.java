/*
 * Write-only holder for an event's place: four setters and no getters, with the coordinates kept
 * as text.
 */
package de.dravaria.moduls.eventloader;

/**
 * The place of an imported event.
 */
public class Location {
    private String locationId;
    private String name;
    /**
     * These are Strings, while the Graph event models carry latitude and longitude as doubles, so
     * those values must become text before they are set.
     */
    private String latitude;
    private String longitude;

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
