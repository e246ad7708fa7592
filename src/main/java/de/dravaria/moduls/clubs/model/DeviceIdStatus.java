package de.dravaria.moduls.clubs.model;

/**
 * Whether an account is registered from this device already, and the e-mail of that account.
 */
public class DeviceIdStatus {
    private boolean busy;
    private String username;

    public boolean isBusy() {
        return busy;
    }

    public String getUsername() {
        return username;
    }
}
