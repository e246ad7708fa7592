/*
 * Shows the start screen and passes the embedded LoginFacebookView's callbacks on to the host
 * MainActivity. Both Facebook callbacks start Facebook sign-in. Login and registration open their
 * fragments only while attached, and open shows a web view dialog for a URL. Every callback casts
 * the activity, so the host must be MainActivity.
 */
package de.dravaria.moduls.aout.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dravaria.R;
import de.dravaria.activitys.MainActivity;
import de.dravaria.view.LoginFacebookView;

public class StartLoginFragment extends Fragment implements LoginFacebookView.ListenerLoginwithFacebook {

    private View mRootView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.screen_start_login_fragment, container, false);
        if (isAdded()) {
            uiInit();
        }
        return mRootView;
    }

    private void uiInit() {
        LoginFacebookView loginFacebookView = mRootView.findViewById(R.id.view);
        loginFacebookView.setListenerLoginWithFacebook(this);
    }

    @Override
    public void facebookLogin() {
        ((MainActivity) getActivity()).singInFaceBook();
    }

    @Override
    public void loginFacebook() {
        ((MainActivity) getActivity()).singInFaceBook();
    }

    @Override
    public void login() {
        if (isAdded()) {
            ((MainActivity) getActivity()).startFragment(new LoginFragment());
        }
    }

    @Override
    public void registration() {
        if (isAdded()) {
            ((MainActivity) getActivity()).startFragment(new RegistrationFragment());
        }
    }

    @Override
    public void open(String url) {
        // show commits this transaction, so removing any earlier "dialog" fragment, adding the
        // back-stack entry and showing the new dialog happen together. Only one such dialog exists
        // at a time, and Back undoes the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FragmentDialogWebView.newInstance(url).show(ft, "dialog");
    }
}
