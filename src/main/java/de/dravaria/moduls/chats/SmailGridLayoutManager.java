/*
 * A GridLayoutManager subclass that only passes the context and span count to its parent and adds
 * no behaviour of its own.
 */
package de.dravaria.moduls.chats;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Vertical grid for the smiley popups.
 */
public class SmailGridLayoutManager extends GridLayoutManager {

    public SmailGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
