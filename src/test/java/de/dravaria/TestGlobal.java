package de.dravaria;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (robolectric.properties), on a device without Google Play
 * services. Robolectric connects every bound service, even Play services' advertising-id service,
 * which such a device refuses; the Facebook SDK asks for it when the app starts and would wait for
 * it for ever, on a thread of the AsyncTask pool that the app's and the SDK's background work
 * share, until that pool is used up by the suite's earlier tests.
 */
public class TestGlobal extends Global {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
