package de.dravaria;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.gcm.MyGcmListenerService;
import de.dravaria.utils.SettingsHelper;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in on a free local port (the setting dravaria.server
 * points the app at it before the app reads it), and waiting for the app's asynchronous work.
 */
public final class TestApp {
    private static AppServer sServer;
    private static Location sLocation;
    private static ServiceController<MyGcmListenerService> sPushService;

    private TestApp() {
    }

    public static synchronized AppServer server() {
        if (sServer == null) {
            sServer = AppServer.start(0);
            System.setProperty("dravaria.server", sServer.url());
        }
        return sServer;
    }

    /**
     * A new user with a complete profile on the server, signed in as the app signs in (the tokens
     * and the id stored in the settings), so that MainActivity opens Navigation for them.
     * Returns the user's id and access token.
     */
    public static String[] signIn(String firstName, String gender, String meetType) throws Exception {
        server();
        // Robolectric keeps the support library's LocalBroadcastManager from test to test, with
        // the receivers of earlier tests' screens; this test's app gets a new one.
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        String email = firstName.toLowerCase() + "-" + UUID.randomUUID() + "@example.org";
        JsonObject registration = JsonParser.parseString("{\"email\":\"" + email
                + "\",\"password\":\"secret1\",\"userDetail\":{\"firstName\":\"" + firstName
                + "\",\"lastName\":\"Test\"}}").getAsJsonObject();
        String id = call("POST", "/api/register", ConstantURL.TOKEN, "application/json", registration.toString())
                .get("id").getAsString();
        JsonObject token = call("POST", "/oauth/token", ConstantURL.TOKEN, "application/x-www-form-urlencoded",
                "grant_type=password&username=" + email + "&password=secret1");
        String bearer = "bearer " + token.get("access_token").getAsString();
        JsonObject user = call("GET", "/api/oauth/user", bearer, null, null);
        JsonObject detail = user.getAsJsonObject("userDetail");
        detail.addProperty("gender", gender);
        detail.addProperty("meetType", meetType);
        detail.addProperty("birthday", "631152000000");
        call("PUT", "/api/users/" + id, bearer, "application/json", user.toString());
        SettingsHelper settings = new SettingsHelper(RuntimeEnvironment.getApplication());
        settings.setId(id);
        settings.setEmail(email);
        settings.setGender(gender);
        settings.setAccessToken(token.get("access_token").getAsString());
        settings.setRefreshToken(token.get("refresh_token").getAsString());
        settings.setTokenType("bearer");
        return new String[]{id, bearer};
    }

    /**
     * A call to the server stand-in, as another user or to set the scene; returns the JSON reply.
     */
    public static JsonObject call(String method, String path, String authorization, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", authorization);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) throw new AssertionError(method + " " + path + ": " + status + " " + text);
            return text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        }
    }

    /**
     * Taps an item of the popup menu on screen (the support library's PopupMenu shows a list in a
     * popup window).
     */
    public static void tapPopupItem(int position) throws Exception {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.view.View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ListView list = content instanceof android.widget.ListView ? (android.widget.ListView) content
                : (android.widget.ListView) ((android.view.ViewGroup) content).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            if (sLocation != null) {
                sLocation.setTime(System.currentTimeMillis());
                shadowOf(locationManager()).simulateLocation(sLocation);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The device's location from now on (GPS on, location permitted): waitUntil hands it to the
     * app's location listeners.
     */
    public static void setLocation(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sLocation = new Location(LocationManager.GPS_PROVIDER);
        sLocation.setLatitude(latitude);
        sLocation.setLongitude(longitude);
    }

    /** The shown text view with this text, or null. */
    public static View findText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a list on screen that shows the text, or null. */
    public static View row(View root, String text) {
        View view = findText(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Android's part in a push: the intents the GCM stand-in started go, in order, to one running
     * push service, the app's service for their action (other started services are dropped).
     */
    public static void deliverPushes() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                if (sPushService == null || sPushService.get().getApplication() != RuntimeEnvironment.getApplication()) {
                    sPushService = Robolectric.buildService(MyGcmListenerService.class).create();
                }
                sPushService.withIntent(intent).startCommand(0, 1);
            }
        }
    }
}
