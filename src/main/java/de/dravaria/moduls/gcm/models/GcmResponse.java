package de.dravaria.moduls.gcm.models;

/**
 * The JSON of a newMessage push's "message": who sent the chat message.
 */
public class GcmResponse {
    private String sender;

    public String getSender() {
        return sender;
    }
}
