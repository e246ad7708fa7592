/*
 * Screen for requesting a password reset by email. onCreateView inflates the layout, and uiInit
 * adds a DefaultForgotPassword form whose listener is this fragment. The form's send(email) posts
 * the address to the forgot-password endpoint through AsyncClient, and the answer is shown as a
 * success or error toast. The back button replaces this screen with StartLoginFragment through
 * MainActivity.
 */
package de.dravaria.moduls.aout.fragments;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.dravaria.R;
import de.dravaria.activitys.MainActivity;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.utils.KeyBoardHelper;
import de.dravaria.utils.UtilView;
import de.dravaria.view.DefaultForgotPassword;

public class ForgotPasswordFragment extends Fragment implements DefaultForgotPassword.ListenerDefaultForgotPassword, View.OnClickListener {


    /**
     * Kept as a field so the success callback can clear the email input; it is set in uiInit.
     */
    DefaultForgotPassword mDefaultForgotPassword;
    private View mRootView;

    public static Fragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.screen_forgot_password_fragment, container, false);

        // uiInit needs getActivity(), so the form is built only while the fragment is attached.
        if (isAdded()) {
            uiInit();
        }

        return mRootView;
    }

    private void uiInit() {
        mDefaultForgotPassword = new DefaultForgotPassword(getActivity());
        mDefaultForgotPassword.setListenerDefaultForgotPassword(this);

        LinearLayout root = mRootView.findViewById(R.id.root);
        root.addView(mDefaultForgotPassword);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // setBackground exists from API 16; older devices need setBackgroundDrawable to clear the
        // toolbar background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(null);
        } else {
            toolbar.setBackgroundDrawable(null);
        }
        TextView title = root.findViewById(R.id.title);
        title.setText(R.string.forgot_pass);
        title.setTextColor(UtilView.getColor(getActivity(), R.color.cLoginTextGo));

        TextView titleBack = root.findViewById(R.id.title_back);
        titleBack.setTextColor(UtilView.getColor(getActivity(), R.color.cLoginTextGo));

        ImageView iconRight = root.findViewById(R.id.IconRight);
        // INVISIBLE rather than GONE keeps the icon's space in the toolbar layout.
        iconRight.setVisibility(View.INVISIBLE);

        // Only bt_back is routed to onClick; the switch there ignores any other id.
        root.findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    public void send(String email) {
        KeyBoardHelper.hide(getActivity());
        // Uri.encode percent-encodes the address, so characters such as + or @ reach the server as
        // query data and not as separators.
        new AsyncClient(getContext(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                // The answer can come after the user has left the screen; nothing is shown then.
                if (!isAdded()) {
                    return;
                }
                // A 200 status with an empty body still counts as success here. For example,
                // status 200 with "" shows forgot_pass_success, while status 404 shows
                // forgot_pass_error.
                CharSequence text = "";
                if (statusCode == 200 && responseString.equals("")) {
                    text = getResources().getString(R.string.forgot_pass_success);
                } else {
                    text = getResources().getString(R.string.forgot_pass_error);
                }

                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void success(String response) {
                if (!isAdded()) {
                    return;
                }
                // Clearing the email input after success leaves the form empty for another
                // request.
                mDefaultForgotPassword.getTVEmail().setText("");
                CharSequence text = getResources().getString(R.string.forgot_pass_success);
                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                toast.show();
            }
        }).postWithBaseToken("/api/oauth/forgot-password?email=" + Uri.encode(email));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                back();
                break;
        }
    }

    private void back() {
        // This is skipped when the fragment is detached, because getActivity() would return null
        // then.
        if (isAdded()) {
            ((MainActivity) getActivity()).startFragment(new StartLoginFragment());
        }
    }
}
