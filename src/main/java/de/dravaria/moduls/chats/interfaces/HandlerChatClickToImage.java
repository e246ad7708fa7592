package de.dravaria.moduls.chats.interfaces;

public interface HandlerChatClickToImage {
    /**
     * Receives the address of the image the user tapped in a chat.
     */
    void imageClick(String urlImage);
}
