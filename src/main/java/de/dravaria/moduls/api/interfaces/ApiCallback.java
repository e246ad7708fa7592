/*
 * Single completion signal that carries no result or error details.
 */
package de.dravaria.moduls.api.interfaces;

public interface ApiCallback {
     void done();
}
