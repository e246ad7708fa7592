/*
 * Declares a callback with one no-argument method, onBackPressed, for implementers to handle.
 */
package de.dravaria.tools;

public interface OnBackPressedListener {
    void onBackPressed();
}
