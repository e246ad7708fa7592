/*
 * Callback pair for a request that yields a ResponseUserInfo or an error string with its
 * throwable.
 */
package de.dravaria.moduls.api.aouthFromFaceBook.callback;

import de.dravaria.moduls.api.aouthFromFaceBook.model.ResponseUserInfo;

public interface GetMapCallback {
    void success(ResponseUserInfo  mapResponse);
    void GetMapError(String responseString, Throwable throwable);
}
