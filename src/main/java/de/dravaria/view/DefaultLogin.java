/*
 * Login form view with email and password fields and four buttons, each routed through one
 * onClick. Every button first asks ConnectionHelper for an internet connection and does nothing
 * without one. The login button and the password field's editor action then validate both fields
 * through ValidHelper and call the listener only when both pass. The skip button starts disabled
 * and follows a checkbox. The listener gets no arguments, so the host reads the fields through
 * getLogin and getPassword.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravaria.R;
import de.dravaria.moduls.Interfaces.OpenWebView;
import de.dravaria.moduls.aout.utils.HelperOpenWebView;
import de.dravaria.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

public class DefaultLogin extends LinearLayout implements View.OnClickListener {

    /**
     * Shared validator for the email and password rules.
     */
    private final ValidHelper mValidHelper = new ValidHelper();
    private EditText mLogin;
    private EditText mPassword;
    private TextView mTextlink;
    private ListenerDefaultLogin listenerDefaultLogin;

    public DefaultLogin(Context context) {
        super(context);
        initComponent();
    }

    public DefaultLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public DefaultLogin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DefaultLogin(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    private void initComponent() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_default_login, this);
        findViewById(R.id.forGodPaswood).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.registration).setOnClickListener(this);
        mLogin = findViewById(R.id.et_login);
        mPassword = findViewById(R.id.et_key);
        // Skip starts disabled; the checkbox listener below is what enables it.
        findViewById(R.id.skip).setClickable(false);
        findViewById(R.id.skip).setEnabled(false);
        mTextlink = findViewById(R.id.textlink);
        ((CheckBox) findViewById(R.id.checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                findViewById(R.id.skip).setClickable(isChecked);
                findViewById(R.id.skip).setEnabled(isChecked);
                // Alpha 0.5 greys the button out while it cannot be used.
                findViewById(R.id.skip).setAlpha(isChecked ? 1f : 0.5f);
            }
        });

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for any action id and without the connection check that the buttons make;
                // returning false keeps the keyboard's default action.
                loginDefault();
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forGodPaswood:
                // A new ConnectionHelper is made per click, and with no connection the click is
                // dropped without feedback.
                if (new ConnectionHelper().isInternetConnected(getContext())) {
                    listenerDefaultLogin.forgotPassword();
                }
                break;
            case R.id.skip:
                if (new ConnectionHelper().isInternetConnected(getContext())) {
                    listenerDefaultLogin.backToFacebook();
                }
                break;
            case R.id.login:
                if (new ConnectionHelper().isInternetConnected(getContext())) {
                    loginDefault();
                }
                break;
            case R.id.registration:
                if (new ConnectionHelper().isInternetConnected(getContext())) {
                    listenerDefaultLogin.registrationDefault();
                }
                break;

            default:
                break;
        }
    }

    private void loginDefault() {
        // Both checks always run and each adds its result, so both fields can show an error at
        // once; the listener fires only if no false was added. Example: a valid password with a
        // bad email gives [true, false] and no login.
        List<Boolean> booleens = new ArrayList<>();
        if(!mValidHelper.isValidPassword(mPassword.getText().toString())){
            mPassword.setError(getContext().getString(R.string.wrong_pass));
            booleens.add(false);
        } else{
            booleens.add(true);
        }
        if(!mValidHelper.isValidEmail(mLogin.getText().toString())){
            mLogin.setError(getContext().getString(R.string.no_valid));
            booleens.add(false);
        } else{
            booleens.add(true);
        }
        if(!booleens.contains(false)) {
            listenerDefaultLogin.loginDefault();
        }
    }

    /**
     * Reads the current text; the host uses this after loginDefault fires.
     */
    public String getLogin() {
        return mLogin.getText().toString();
    }

    public void setLogin(String mLogin) {
        this.mLogin.setText(mLogin);
    }

    public String getPassword() {
        return mPassword.getText().toString();
    }

    public void setPassword(String mPassword) {
        this.mPassword.setText(mPassword);
    }

    public ListenerDefaultLogin getListenerDefaultLogin() {
        return listenerDefaultLogin;
    }

    public void setListenerDefaultLogin(ListenerDefaultLogin listenerDefaultLogin) {
        this.listenerDefaultLogin = listenerDefaultLogin;
        // The text link is wired only once a listener exists, since HelperOpenWebView receives the
        // listener together with the view.
        HelperOpenWebView.openWebView(mTextlink, listenerDefaultLogin);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Extends OpenWebView, so the same object also serves the text link.
     */
    public interface ListenerDefaultLogin extends OpenWebView {

        void loginDefault();

        void backToFacebook();

        void registrationDefault();

        void forgotPassword();
    }
}
