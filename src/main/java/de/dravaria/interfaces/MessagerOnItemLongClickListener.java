/*
 * Callback fired on a long press of a chat message, and receives the pressed view too.
 */
package de.dravaria.interfaces;

import android.view.View;

import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;

public interface MessagerOnItemLongClickListener {
    void onItemLongClick(final ResponseMassagesModelSugar message, View v);
}
