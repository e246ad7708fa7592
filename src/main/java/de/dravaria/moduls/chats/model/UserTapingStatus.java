package de.dravaria.moduls.chats.model;

/**
 * Typing state of one user towards another: the body of POST /api/chat and the payload of the
 * socket status topic.
 */
public class UserTapingStatus {
    private String sender;
    private String receiver;
    private boolean isTyping;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public boolean isIsTyping() {
        return isTyping;
    }

    public void setIsTyping(boolean isTyping) {
        this.isTyping = isTyping;
    }
}
