/*
 * Builds a login choice panel from screen_login_with_facebook and turns clicks on its four buttons
 * into calls on one listener. A checkbox gates both Facebook buttons: loginFacebook is enabled and
 * fully opaque only while the box is checked, and onClick reads the box again before calling
 * through. The listener must be set with setListenerLoginWithFacebook before any click, because
 * onClick calls it without a null check. Setting the listener also passes the link text view to
 * HelperOpenWebView.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravaria.R;
import de.dravaria.moduls.Interfaces.OpenWebView;
import de.dravaria.moduls.aout.utils.HelperOpenWebView;

public class LoginFacebookView extends LinearLayout implements View.OnClickListener {


    TextView mTextlink;
    private ListenerLoginwithFacebook mListenerLoginWithFacebook;

    public LoginFacebookView(Context context) {
        super(context);
        initComponent();
    }

    public LoginFacebookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public LoginFacebookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoginFacebookView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_login_with_facebook, this);
        findViewById(R.id.registration).setOnClickListener(this);
        findViewById(R.id.loginWithFacebook).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.loginFacebook).setOnClickListener(this);
        mTextlink = findViewById(R.id.textlink);


        mTextlink = findViewById(R.id.textlink);


        // loginWithFacebook starts disabled, and the checkbox listener does not enable it, so its
        // onClick branch runs only if something else enables it.
        findViewById(R.id.loginWithFacebook).setClickable(false);
        findViewById(R.id.loginWithFacebook).setEnabled(false);


        ((CheckBox) findViewById(R.id.checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Clickable, enabled and alpha follow the checkbox together; when unchecked, the
                // button is shown at half opacity.
                findViewById(R.id.loginFacebook).setClickable(isChecked);
                findViewById(R.id.loginFacebook).setEnabled(isChecked);
                findViewById(R.id.loginFacebook).setAlpha(isChecked ? 1f : 0.5f);


            }
        });

    }

    public void setListenerLoginWithFacebook(ListenerLoginwithFacebook listenerLoginWithFacebook) {
        mListenerLoginWithFacebook = listenerLoginWithFacebook;
        // Passes the text view found in initComponent together with the listener, which works here
        // because the listener type extends OpenWebView.
        HelperOpenWebView.openWebView(mTextlink, mListenerLoginWithFacebook);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registration:
                mListenerLoginWithFacebook.registration();
                break;
            case R.id.loginFacebook:
                // The checkbox is read again here, so a click that reaches this view while the box
                // is unchecked calls nothing.
                if (((CheckBox) findViewById(R.id.checkBox)).isChecked())
                    mListenerLoginWithFacebook.loginFacebook();
                break;
            case R.id.skip:
                mListenerLoginWithFacebook.login();
                break;
            case R.id.loginWithFacebook:
                if (((CheckBox) findViewById(R.id.checkBox)).isChecked())
                    mListenerLoginWithFacebook.facebookLogin();
                break;
        }
    }

    /**
     * Callbacks for the panel's buttons. Extending OpenWebView lets the same object also serve
     * HelperOpenWebView.
     */
    public interface ListenerLoginwithFacebook extends OpenWebView {
        void registration();

        void loginFacebook();

        void facebookLogin();

        void login();

    }
}
