package de.dravaria;

import android.os.Looper;

import java.util.concurrent.Callable;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server stand-in on a free local port (the setting dravaria.server
 * points the app at it before the app reads it), and waiting for the app's asynchronous work.
 */
public final class TestApp {
    private static AppServer sServer;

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
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
