/*
 * Callback for a user info request: receives the parsed user info, or the raw error text and its
 * cause.
 */
package de.dravaria.moduls.api.userInfo.callback;

import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;

public interface GetMapCallback {
    void success(ResponseUserInfo response);

    void GetMapError(String responseString, Throwable throwable);
}
