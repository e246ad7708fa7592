/*
 * Callback delivering the chosen smile as a plain string.
 */
package de.dravaria.interfaces;

public interface SmilesOnItemClickListener {
    void onItemClick(String smile);
}
