// Stand-in for Google Cloud Messaging's client (com.google.android.gms.gcm.GoogleCloudMessaging).
// Registering hands out this install's push token, made once and kept in the app's preferences;
// the app gives it to its server. GCM's own servers can't be had, so from then on this stand-in
// fetches the token's queued pushes from the server stand-in (ConstantURL.SERVER,
// GET /api/devices/{token}/pushes: a JSON array of data objects) every second, and hands each push
// on as GCM does: an intent (action c2dm RECEIVE, extras = the push's data) started at the app's
// service for that action (its GcmListenerService, by the manifest's intent filter).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import de.dravaria.moduls.api.ConstantURL;

public class GoogleCloudMessaging {
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final long POLL_MILLIS = 1000;
    private static final Set<String> sPolled = new HashSet<>();
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String senderId) {
        SharedPreferences prefs = mContext.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String key = "token_" + senderId;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).apply();
        }
        synchronized (sPolled) {
            if (sPolled.add(token)) {
                poll(token);
            }
        }
        return token;
    }

    /** Fetches every second on a worker thread and hands the pushes on from the main thread. */
    private void poll(final String token) {
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final JSONArray pushes = fetch(token);
                    if (pushes.length() > 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < pushes.length(); i++) {
                                    deliver(pushes.optJSONObject(i));
                                }
                            }
                        });
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        poller.setDaemon(true);
        poller.start();
    }

    /** The queued pushes; none while the server can't be reached. */
    private static JSONArray fetch(String token) {
        try (InputStream in = new URL(ConstantURL.SERVER + "/api/devices/" + token + "/pushes").openStream()) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Text values become string extras and whole numbers int extras. */
    private void deliver(JSONObject push) {
        Intent intent = new Intent(RECEIVE).setPackage(mContext.getPackageName());
        for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = push.opt(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value != JSONObject.NULL) {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        mContext.startService(intent);
    }
}
