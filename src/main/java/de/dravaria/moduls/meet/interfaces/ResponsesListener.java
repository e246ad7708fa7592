/*
 * Callback with one no-argument method for success and one for failure.
 */
package de.dravaria.moduls.meet.interfaces;

public interface ResponsesListener {
    void done();
    void error();
}
