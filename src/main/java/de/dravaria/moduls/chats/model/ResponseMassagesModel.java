/*
 * A read-only message record with ids for the sender and receiver, a status, a type, a data
 * payload and several time values. It has no setters, so it is only ever filled from parsed data.
 */
package de.dravaria.moduls.chats.model;

/**
 * A chat message as the server sends it.
 */
public class ResponseMassagesModel {
    private String id;
    private String sender;
    private String receiver;
    private String status;
    /**
     * The sent, read, received and edited times are primitive longs, so each one reads as 0 when
     * its key is absent.
     */
    private long sentDate;
    private long readDate;
    private long receivedDate;
    private long edited;
    private String messageType;
    private String data;
    /**
     * responseDate is a String while the other times are longs, so callers cannot compare it with
     * them directly.
     */
    private String responseData;
    private String responseDate;

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getStatus() {
        return status;
    }

    public long getSentDate() {
        return sentDate;
    }

    public long getReadDate() {
        return readDate;
    }

    public long getReceivedDate() {
        return receivedDate;
    }

    public long getEdited() {
        return edited;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getData() {
        return data;
    }

    public String getResponseData() {
        return responseData;
    }

    public String getResponseDate() {
        return responseDate;
    }
}
