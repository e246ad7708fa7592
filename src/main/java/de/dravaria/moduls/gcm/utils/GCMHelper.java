package de.dravaria.moduls.gcm.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.RequestParams;

import de.dravaria.R;
import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.utils.SettingsHelper;

/**
 * Registers this install for pushes: gets the GCM token and gives it to the server, which then
 * sends the pushes MyGcmListenerService handles. Both steps block, so they run on their own thread.
 */
public class GCMHelper {
    private static final String TAG = "GCMHelper";

    public static void registerGCM(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = GoogleCloudMessaging.getInstance(appContext).register(appContext.getString(R.string.gcm_sender_id));
                RequestParams params = new RequestParams();
                params.put("token", token);
                new SyncClient<>(appContext, new ResponseCallbackUseString() {
                    @Override
                    public void success(String response) {
                        Log.d(TAG, "push token registered");
                    }

                    @Override
                    public void error(String response, Throwable throwable, int statusCode) {
                        Log.d(TAG, "push token not registered: " + statusCode);
                    }
                }).postWithUserTokenSync("/api/users/" + new SettingsHelper(appContext).getId() + "/devices", params);
            }
        }).start();
    }
}
