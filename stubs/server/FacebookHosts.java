/*
 * Stand-in for the network path to Facebook's servers, which can't be had: the connections opened
 * to https://graph.facebook.com (the SDK's Graph requests) and https://m.facebook.com (its sign-in
 * page) go to the stand-in's GraphArea (/graph/..., /facebook/...) on the server that the setting
 * dravaria.server names; every other https address keeps Java's own handler. Those connections
 * are OkHttp's HttpURLConnection, which Android's is built on: Java's own one turns the SDK's GET
 * requests (it sets a chunked streaming mode on every request) into failing uploads. The test
 * harness installs it (TestApp), never the app.
 */
package server;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class FacebookHosts {

    private FacebookHosts() {
    }

    /** Installs the routing for this JVM; when it is installed already, nothing changes. */
    public static void route() {
        try {
            // a URL made now keeps Java's https handler; URLs made with it as context inherit that handler
            final URL javaHttps = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String area = "graph.facebook.com".equals(url.getHost()) ? "/graph"
                            : "m.facebook.com".equals(url.getHost()) ? "/facebook" : null;
                    return area == null ? new URL(javaHttps, url.toString()).openConnection()
                            : new OkUrlFactory(new OkHttpClient()).open(new URL(System.getProperty("dravaria.server") + area + url.getFile()));
                }
            });
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (Error alreadyInstalled) {
            // one factory per JVM: the one installed first routes, reading dravaria.server at each call
        }
    }
}
