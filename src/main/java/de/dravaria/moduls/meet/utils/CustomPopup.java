/*
 * Shows a focusable popup of smiles in a five-column grid near point p and appends the key of each
 * picked smile to the field editText2 of the calling activity; the close view dismisses it. One
 * static call sets everything up, and after it returns only the listeners attached to the popup's
 * views remain.
 */
package de.dravaria.moduls.meet.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.dravaria.R;
import de.dravaria.interfaces.SmilesOnItemClickListener;
import de.dravaria.moduls.chats.SmailGridLayoutManager;
import de.dravaria.moduls.chats.adapters.SmilesAdapter;

public class CustomPopup {
    public static void showPopup(final Context context, Point p) {
        // The popup is placed one marginPopup right of p and two down, e.g. a 10px margin and p at
        // (100, 200) put it at (110, 220).
        int OFFSET_Y = context.getResources().getDimensionPixelSize(R.dimen.marginPopup) * 2;
        int OFFSET_X = context.getResources().getDimensionPixelSize(R.dimen.marginPopup);
        // Inflate the popup_layout.xml
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_layout, null, false);
        int heightSmile = context.getResources().getDimensionPixelSize(R.dimen.height_smiles);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setFocusable(true);
        // Width is a fixed 300 pixels; height fits four rows of smiles, each height_smiles tall.
        popup.setWidth(300);
        popup.setHeight(heightSmile * 4);
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        // Getting a reference to Close button, and close the popup when clicked.
        TextView close = layout.findViewById(R.id.close);
        RecyclerView recycler = layout.findViewById(R.id.list_items);
        recycler.setLayoutManager(new SmailGridLayoutManager(context, 5));

        // context must be an Activity whose layout holds an EditText with id editText2, otherwise
        // the casts fail on the first smile tap.
        recycler.setAdapter(new SmilesAdapter(new SmilesOnItemClickListener() {
            @Override
            public void onItemClick(String id) {
                // The chosen smile's key goes into the MegaMeet message, which draws it as a smile.
                ((EditText) ((Activity) context).findViewById(R.id.editText2)).append(id);
            }
        }));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

}
