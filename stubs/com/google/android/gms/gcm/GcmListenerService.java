// Stand-in for Google Cloud Messaging's GcmListenerService (com.google.android.gms.gcm). A push is
// an intent delivered to the service: on the service's worker thread its extras become the data
// Bundle and its "from" extra the sender, handed to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public abstract class GcmListenerService extends IntentService {

    public GcmListenerService() {
        super("GcmListenerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
    }

    public abstract void onMessageReceived(String from, Bundle data);
}
