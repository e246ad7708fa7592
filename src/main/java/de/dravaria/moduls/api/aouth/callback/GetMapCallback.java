/*
 * Callback pair for an auth result: success hands over a ResponseAouth, and GetMapError hands over
 * the failure.
 */
package de.dravaria.moduls.api.aouth.callback;

import de.dravaria.moduls.api.aouth.model.ResponseAouth;

public interface GetMapCallback {


    void success(ResponseAouth responseAouth);

    void GetMapError(String responseString, Throwable throwable);


}
