/*
 * A club record with an id, name, address and coordinates. It has only getters, so it is filled
 * only from parsed data, and it is Serializable so it can be put into a Bundle as one object.
 */
package de.dravaria.moduls.clubs.model;

import java.io.Serializable;

/**
 * A club: where it is and what it is called.
 */
public class PlaceResponse implements Serializable {
    private String locationId;
    private String name;
    private String address;
    /**
     * The coordinates are primitive doubles, so missing values read as 0.0, not null.
     */
    private double latitude;
    private double longitude;

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
