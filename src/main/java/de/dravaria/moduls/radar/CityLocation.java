package de.dravaria.moduls.radar;

/**
 * The city the user chose to search around instead of the device location.
 */
public class CityLocation {
    private double lat;
    private double lng;
    private String nameCity;

    public CityLocation(double lat, double lng, String nameCity) {
        this.lat = lat;
        this.lng = lng;
        this.nameCity = nameCity;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getNameCity() {
        return nameCity;
    }
}
