/*
 * Callback for a registration request: receives the parsed authorization response, or the raw
 * error text and its cause.
 */
package de.dravaria.moduls.api.regestration.callback;

import de.dravaria.moduls.api.regestration.model.ResponseAouth;

public interface GetMapCallback {
    void success(ResponseAouth response);

    void GetMapError(String responseString, Throwable throwable);
}
