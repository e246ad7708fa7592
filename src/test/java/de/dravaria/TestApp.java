package de.dravaria;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import de.dravaria.activitys.MainActivity;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.gcm.MyGcmListenerService;
import de.dravaria.utils.SettingsHelper;

import server.AppServer;
import server.FacebookHosts;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in on a free local port (the setting dravaria.server
 * points the app at it before the app reads it), and waiting for the app's asynchronous work.
 */
public final class TestApp {
    private static AppServer sServer;
    private static Location sLocation;
    private static ServiceController<MyGcmListenerService> sPushService;
    private static final List<Notification> sPosted = new ArrayList<>();

    private TestApp() {
    }

    public static synchronized AppServer server() {
        if (sServer == null) {
            sServer = AppServer.start(0);
            System.setProperty("dravaria.server", sServer.url());
            FacebookHosts.route();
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
        // It keeps the Facebook SDK's signed-in user too; this test's user is not signed in there.
        LoginManager.getInstance().logOut();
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
     * Opens the app on a device with this id, not signed in to Facebook, and signs in with
     * Facebook from the start screen as the identity with this e-mail (see facebookSignIn).
     */
    public static MainActivity startWithFacebook(String device, String email) throws Exception {
        server();
        LoginManager.getInstance().logOut();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.loginFacebook).performClick();
        facebookSignIn(activity, email);
        return activity;
    }

    /**
     * Answers the Facebook sign-in the activity has started, as the user does on Facebook's web
     * sign-in page: the SDK's FacebookActivity runs on the request, the page of its login dialog is
     * fetched from the Facebook stand-in, where the identity with this e-mail signs in (the first
     * of server/facebook.json when null), and the page's redirect goes to the dialog's
     * WebViewClient (Robolectric's WebView loads no pages). The activity's result goes back to the
     * one that asked. A device grants the app's INTERNET permission at install, which the SDK
     * checks; Robolectric grants it here.
     */
    public static void facebookSignIn(Activity host, String email) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
            started[0] = next == null ? null : next.intent;
            return started[0] != null && started[0].getComponent() != null
                    && FacebookActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        Intent request = started[0];
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, request);
        shadowOf(controller.get()).setCallingActivity(host.getComponentName());
        FacebookActivity facebook = controller.setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl() + (email == null ? "" : "&email=" + java.net.URLEncoder.encode(email, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, connection.getHeaderField("Location"));
        waitUntil(facebook::isFinishing);
        controller.pause().stop().destroy();
        shadowOf(host).receiveResult(request, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
    }

    private static WebView webView(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** The colour in the middle of the server's image at the path, once it has one. */
    public static int imageColour(String path, String authorization) throws Exception {
        HttpURLConnection[] image = new HttpURLConnection[1];
        waitUntil(() -> {
            image[0] = (HttpURLConnection) new URL(server().url() + path).openConnection();
            image[0].setRequestProperty("Authorization", authorization);
            return image[0].getResponseCode() == 200;
        });
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(image[0].getInputStream());
        return picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2) & 0xffffff;
    }

    /**
     * A call to the server stand-in, as another user or to set the scene; returns the JSON reply.
     */
    public static JsonObject call(String method, String path, String authorization, String type, String body) throws Exception {
        String text = send(method, path, authorization, type, body);
        return text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    /** A call to the server stand-in; returns the reply's text. */
    public static String send(String method, String path, String authorization, String type, String body) throws Exception {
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
            return text;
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
                NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                for (Notification notification : shadowOf(manager).getAllNotifications()) {
                    if (!sPosted.contains(notification)) sPosted.add(notification);
                }
            }
        }
    }

    /** The notifications the delivered pushes posted, in the order they were posted. */
    public static List<Notification> posted() {
        return sPosted;
    }
}
