package de.dravaria.moduls.meet.model;

/**
 * One received MegaMeet, as one key/value pair of the user's receivedMegaMeets: the sender's id
 * is the key and the message the value.
 */
public class MegaMeetResponse {
    private String key;
    private String value;

    public MegaMeetResponse(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getUserId() {
        return key;
    }

    public String getMessage() {
        return value;
    }
}
