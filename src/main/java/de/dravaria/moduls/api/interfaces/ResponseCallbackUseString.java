/*
 * Listener pair receiving either the raw response body or an error with its status code.
 */
package de.dravaria.moduls.api.interfaces;

public interface ResponseCallbackUseString {
    void success(String apiResponse);
    void error(String responseString, Throwable throwable, int statusCode);
}
