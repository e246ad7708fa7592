/*
 * Two outcomes a request can report: success or error.
 */
package de.dravaria.moduls.api.response;

public enum RequestResult {
    SUCCESS,

    ERROR
}
