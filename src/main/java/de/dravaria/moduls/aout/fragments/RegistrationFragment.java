/*
 * Registration screen that hosts a DefaultRegistration form in the login layout and acts as its
 * listener. onCreateView reads the device's ANDROID_ID before building the form.
 * registrationDefault passes that id to Registration along with the entered email, password and
 * names. The other callbacks switch to LoginFragment, start the Facebook sign-in in MainActivity,
 * or open a URL in a FragmentDialogWebView.
 */
package de.dravaria.moduls.aout.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.dravaria.R;
import de.dravaria.activitys.MainActivity;
import de.dravaria.moduls.api.regestration.Registration;
import de.dravaria.utils.KeyBoardHelper;
import de.dravaria.view.DefaultRegistration;

public class RegistrationFragment extends Fragment implements DefaultRegistration.ListenerDefaultRegistration {


    private View mRootView;
    private DefaultRegistration mDefaultRegistration;
    /**
     * Filled from ANDROID_ID in onCreateView. It stays empty if the fragment was not attached
     * then, because getDeviceId is skipped.
     */
    private String deviceId = "";

    public static Fragment newInstance() {
        return new RegistrationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the login screen layout; uiInit only needs its root LinearLayout.
        mRootView = inflater.inflate(R.layout.screen_login_fragment, container, false);

        if (isAdded()) {
            getDeviceId();
            uiInit();
        }

        return mRootView;
    }

    @SuppressLint("HardwareIds")
    private void getDeviceId() {
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * A dialog already tagged "dialog" is removed before the new one is shown, and the transaction
     * goes on the back stack.
     */
    private void showDialog(String url) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FragmentDialogWebView.newInstance(url).show(ft, "dialog");
    }

    private void uiInit() {
        mDefaultRegistration = new DefaultRegistration(getActivity());
        mDefaultRegistration.setListenerDefaultLRegistration(this);

        LinearLayout root = mRootView.findViewById(R.id.root);
        root.addView(mDefaultRegistration);
    }


    @Override
    public void backToFacebook() {
        ((MainActivity) getActivity()).singInFaceBook();
    }

    @Override
    public void loginDefault() {
        ((MainActivity) getActivity()).startFragment(new LoginFragment());

    }

    @Override
    public void registrationDefault() {
        KeyBoardHelper.hide(getActivity());
        // The device id read in onCreateView is sent together with the form values; Registration
        // handles the request and its outcome.
        new Registration(getActivity())
                .get(mDefaultRegistration.getEmail(),
                        mDefaultRegistration.getKennwort(),
                        mDefaultRegistration.getVorname(),
                        mDefaultRegistration.getNachname(),
                        deviceId);

    }

    @Override
    public void open(String url) {
        showDialog(url);
    }
}
