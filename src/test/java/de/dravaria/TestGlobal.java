package de.dravaria;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (Robolectric takes "Test" + the application class when there is
 * one). The Facebook SDK that Global starts asks Play services' advertising-id service for the
 * install's id and waits for it without end; that service doesn't run here, so binding to it
 * fails at once instead of holding a thread of AsyncTask's pool for good (after a few dozen app
 * starts the app's own AsyncTasks would never run).
 */
public class TestGlobal extends Global {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
