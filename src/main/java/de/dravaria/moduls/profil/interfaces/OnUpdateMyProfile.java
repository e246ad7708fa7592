/*
 * Callback contract with a single hook for reacting to an avatar change.
 */
package de.dravaria.moduls.profil.interfaces;

public interface OnUpdateMyProfile {
    void onUpdateAvatar();
}
