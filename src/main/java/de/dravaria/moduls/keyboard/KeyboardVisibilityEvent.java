package de.dravaria.moduls.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible part of an activity's window: when the keyboard covers more than a
 * quarter of it, the keyboard counts as open. The listener hears only changes, and lives as long
 * as the activity's views.
 */
public class KeyboardVisibilityEvent {

    private static final float KEYBOARD_MIN_PART = 0.25f;

    public static void setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasOpened = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight();
                boolean isOpen = height - visible.height() > height * KEYBOARD_MIN_PART;
                if (isOpen != wasOpened) {
                    wasOpened = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
