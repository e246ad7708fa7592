/*
 * Login screen that hosts a DefaultLogin form and acts as its listener. onCreateView reads the
 * device's ANDROID_ID and builds the form, and the form then calls back into loginDefault,
 * registrationDefault, forgotPassword, backToFacebook or open. Before registration, the server is
 * asked whether this device id is busy, with a progress view shown during the request.
 * RegistrationFragment opens only when the id is not busy. Login itself is handed to Auth with the
 * entered credentials.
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

import com.google.gson.Gson;

import de.dravaria.R;
import de.dravaria.activitys.MainActivity;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.aouth.Auth;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.clubs.model.DeviceIdStatus;
import de.dravaria.utils.KeyBoardHelper;
import de.dravaria.view.DefaultLogin;
import de.dravaria.view.Dialogs;
import de.dravaria.view.progress.ProgressView;

public class LoginFragment extends Fragment implements DefaultLogin.ListenerDefaultLogin {


    private View mRootView;
    private DefaultLogin mDefaultLogin;
    /**
     * Empty until getDeviceId runs in onCreateView; checkDeviceId appends it to the request path.
     */
    private String deviceId = "";
    private ProgressView mProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.screen_login_fragment, container, false);

        // Both calls need getActivity(), so they run only while the fragment is attached.
        if (isAdded()) {
            getDeviceId();
            uiInit();
        }

        return mRootView;
    }

    /**
     * Suppresses the lint warning about reading a hardware-bound identifier.
     */
    @SuppressLint("HardwareIds")
    private void getDeviceId() {
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private void uiInit() {
        // mProgress is created only here, so showProgress needs uiInit to have run first.
        mProgress = new ProgressView(getActivity());
        mDefaultLogin = new DefaultLogin(getActivity());
        mDefaultLogin.setListenerDefaultLogin(this);

        LinearLayout root = mRootView.findViewById(R.id.root);
        root.addView(mDefaultLogin);
    }


    private void showProgress(boolean show) {
        if (show) {
            mProgress.show();
        } else {
            mProgress.hide();
        }
    }


    @Override
    public void backToFacebook() {
        ((MainActivity) getActivity()).singInFaceBook();
    }

    @Override
    public void forgotPassword() {
        if (isAdded()) {
            ((MainActivity) getActivity()).startFragment(new ForgotPasswordFragment());
        }
    }

    @Override
    public void loginDefault() {
        KeyBoardHelper.hide(getActivity());
        // Auth handles the request and its outcome; this fragment does nothing further after
        // handing over the credentials.
        new Auth(getActivity()).get(mDefaultLogin.getLogin(), mDefaultLogin.getPassword());

    }

    @Override
    public void registrationDefault() {
        showProgress(true);
        // The progress view stays visible until a checkDeviceId callback hides it, which happens
        // only if the fragment is still attached.
        checkDeviceId();

    }

    private void checkDeviceId() {
        new AsyncClient(getContext(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                // On failure the progress view is hidden and nothing else happens, so registration
                // does not start.
                if (isAdded()) {
                    showProgress(false);

                }
            }

            @Override
            public void success(String response) {

                if (isAdded()) {
                    // Progress is hidden before parsing, so if startRegistration throws, the
                    // exception is printed and the user stays on this screen without the spinner.
                    try {
                        showProgress(false);
                        startRegistration(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }).getWithBaseToken("/api/users/checkDeviceId/" + deviceId);
    }

    /**
     * The response is parsed as DeviceIdStatus JSON. When isBusy() is true, the device dialog is
     * shown instead of the registration screen.
     */
    private void startRegistration(String response) throws Exception {
        Gson gson = new Gson();
        DeviceIdStatus deviceIdStatus = gson.fromJson(response, DeviceIdStatus.class);
        if (deviceIdStatus.isBusy()) {
            Dialogs.checkDeviceDialog(getActivity());
        } else {
            ((MainActivity) getActivity()).startFragment(RegistrationFragment.newInstance());
        }
    }


    @Override
    public void open(String url) {

        // A dialog already tagged "dialog" is removed in the same transaction, so a new call
        // replaces an open web view dialog instead of stacking on it. addToBackStack lets the back
        // key undo the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FragmentDialogWebView.newInstance(url).show(ft, "dialog");
    }
}
