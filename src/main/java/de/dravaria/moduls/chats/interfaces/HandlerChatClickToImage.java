package de.dravaria.moduls.chats.interfaces;

public interface HandlerChatClickToImage {
    /**
     * Receives the id of the image message the user tapped in a chat.
     */
    void imageClick(String idMessages);
}
