/*
 * Shows a user's social profile page in an embedded WebView. newInstance packs the user ID, a
 * Facebook or Instagram flag and a friend ID into the arguments. uiInit reads them back and loads
 * the matching base address followed by the user ID. Both the toolbar back button and the system
 * back action replace this screen with that friend's profile fragment.
 */
package de.dravaria.moduls.addfriends;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.profil.UserProfileFragment;

public class AddToFriendWebViewFragment extends FragmentTemplate {
    static String TAG_IS_FACEBOOK = "is_facebook";
    static String TAG_ID_USER = "tag_id_user";
    static String TAG_ID_FRIEND = "tag_id_friend";

    static String TAG = "AddToFriend";
    WebView mWebView;
    String mUrlProfileFaceBook = "https://www.facebook.com/";
    String mUrlProfileInstagram = "https://www.instagram.com/";
    private String mFriendID = "";

    /**
     * For example, ID "12345" with isFacebook true later loads the Facebook base address with
     * 12345 appended.
     */
    public static AddToFriendWebViewFragment newInstance(String ID, boolean isFacebook, String friendID) {
        Log.d(TAG, "ID " + ID);
        Bundle args = new Bundle();
        args.putString(TAG_ID_USER, ID);
        args.putBoolean(TAG_IS_FACEBOOK, isFacebook);
        args.putString(TAG_ID_FRIEND, friendID);
        AddToFriendWebViewFragment fragment = new AddToFriendWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.add_to_friend_webview_fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back: {
                // isAdded guards getActivity, which is null once the fragment is detached, and the
                // host must be a Navigation activity for the cast.
                if (isAdded())
                    ((Navigation) getActivity()).replaceFragment(UserProfileFragment.newInstance(mFriendID, ""));

                break;
            }
        }
    }

    @Override
    public void uiInit(View mainView) {

        mWebView = mainView.findViewById(R.id.webview);
        Bundle bundle = getArguments();
        // Kept in a field so both back paths return to this friend's profile.
        mFriendID = getArguments().getString(TAG_ID_FRIEND);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A missing flag reads as false, so Instagram is loaded unless Facebook was requested.
        if (bundle.getBoolean(TAG_IS_FACEBOOK, false))
            mWebView.loadUrl(mUrlProfileFaceBook + bundle.getString(TAG_ID_USER));
        else mWebView.loadUrl(mUrlProfileInstagram + bundle.getString(TAG_ID_USER));


        // Returning false keeps every followed link inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });

    }

    @Override
    public void toolBarInited(View toolBar) {
        toolBar.findViewById(R.id.bt_back).setOnClickListener(this);
        toolBar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        ((TextView) toolBar.findViewById(R.id.title)).setText(R.string.add_friend_title);

    }

    @Override
    public void onBackPressed() {
        if (isAdded())
            ((Navigation) getActivity()).replaceFragment(UserProfileFragment.newInstance(mFriendID, ""));
    }
}
