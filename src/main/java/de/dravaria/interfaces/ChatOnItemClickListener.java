/*
 * Callback for taps on a friend row or on its avatar.
 */
package de.dravaria.interfaces;

import de.dravaria.moduls.chats.model.Friend;

public interface ChatOnItemClickListener {
    void onItemClick(final Friend friend);
    void onItemAvatar(String friendId);
}
