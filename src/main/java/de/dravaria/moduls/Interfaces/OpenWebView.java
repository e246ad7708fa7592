/*
 * Callback asking the implementer to open the given URL.
 */
package de.dravaria.moduls.Interfaces;

public interface OpenWebView {
    void open(String url);
}
