/*
 * Builds Retrofit instances that all share one static OkHttp client and one Gson instance, both
 * set up once in the static initializer. That initializer installs an accept-all cookie manager as
 * both the JVM default and the client's handler, so cookies persist across every Retrofit built
 * here. It also sets connect, write and read timeouts. Each factory method builds a new Retrofit
 * on each call but reuses the same client.
 */
package de.dravaria.moduls.api;

import android.support.annotation.NonNull;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import de.dravaria.moduls.api.convertfactory.ToStringConverterFactory;
import de.dravaria.moduls.api.worker.services.auth.AuthorizationService;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class APIFactory {

    private static final int CONNECT_TIMEOUT = 30;
    private static final int WRITE_TIMEOUT = 120;
    private static final int TIMEOUT = 60;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON;

    static {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Setting the process-wide default means other code using CookieHandler.getDefault() sees
        // the same cookie store as this client.
        CookieHandler.setDefault(cookieManager);
        CLIENT.setCookieHandler(cookieManager);

        // Timeouts
        CLIENT.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        CLIENT.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        CLIENT.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);

        // Gson
        GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Both callbacks return false, so this strategy skips no field and no class.
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
    }

    @NonNull
    public static AuthorizationService getAuthorizationService() {
        Retrofit retrofit = getBaseRetrofit();
        return retrofit.create(AuthorizationService.class);
    }

    @NonNull
    public static Retrofit getBaseRetrofit() {
        // Retrofit consults converter factories in the order added, so ToStringConverterFactory
        // gets the first chance at each type before Gson.
        return new Retrofit.Builder()
                .baseUrl(ConstantURL.SERVER)
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .client(CLIENT)
                .build();
    }

    @NonNull
    public static Retrofit getRetrofit(String url) {
        // Unlike the base builder, this one adds no Gson converter, so only
        // ToStringConverterFactory is registered for the given URL.
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(new ToStringConverterFactory())
                .client(CLIENT)
                .build();
    }

}
