package de.dravaria.moduls.keyboard;

/**
 * Told when the soft keyboard of an activity opens or closes.
 */
public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
