package de.dravaria.moduls.instagram;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.dravaria.utils.SettingsHelper;

/**
 * Links an Instagram account from a screen: Login signs in (the listener hears the outcome),
 * getUserInfo stores the signed-in user in the settings, Logout ends the session.
 */
public class InstagramHelper {
    public interface InstagrammListener {
        void done(String data);
    }

    private final InstagramApp mApp;

    public InstagramHelper(Fragment fragment, InstagramApp.OAuthAuthenticationListener listener) {
        mApp = new InstagramApp(listener);
    }

    public void Login() {
        mApp.authorize();
    }

    public void Logout() {
        mApp.resetAccessToken();
    }

    /**
     * Nothing happens when nobody is signed in.
     */
    public void getUserInfo(Context context, InstagrammListener listener) {
        String user = mApp.getUserInfo();
        if (user != null) {
            new SettingsHelper(context).setUserInstagramm(user);
            listener.done(user);
        }
    }
}
