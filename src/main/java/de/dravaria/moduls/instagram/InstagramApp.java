package de.dravaria.moduls.instagram;

import com.instagram.InstagramService;

/**
 * The Instagram session: signs in and reads the signed-in user. Instagram's OAuth and user service
 * can't be had here, so this talks to the plain stand-in com.instagram.InstagramService (stubs/),
 * which signs in a test identity and answers its user JSON ({"data":{"username":...}}).
 */
public class InstagramApp {
    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }

    private final OAuthAuthenticationListener mListener;
    private String mAccessToken;

    public InstagramApp(OAuthAuthenticationListener listener) {
        mListener = listener;
    }

    public void authorize() {
        mAccessToken = InstagramService.authorize();
        mListener.onSuccess();
    }

    /**
     * The signed-in user's JSON, or null when nobody is signed in.
     */
    public String getUserInfo() {
        return mAccessToken == null ? null : InstagramService.getUser(mAccessToken);
    }

    public void resetAccessToken() {
        InstagramService.signOut(mAccessToken);
        mAccessToken = null;
    }
}
