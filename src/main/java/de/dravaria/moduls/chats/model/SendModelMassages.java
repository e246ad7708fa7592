/*
 * An outgoing message that is only written: setters fill the sender, receiver, type and payload.
 * With no getters, the fields are read only by serialization.
 */
package de.dravaria.moduls.chats.model;

/**
 * Body of POST /api/messages/send-message.
 */
public class SendModelMassages {
    private String sender;
    private String receiver;
    private String messageType;
    private String data;

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setData(String data) {
        this.data = data;
    }
}
