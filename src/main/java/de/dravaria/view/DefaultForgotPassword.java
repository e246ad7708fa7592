/*
 * Password-reset form view: it inflates its layout, and both the send button and any editor action
 * on the email field run the same check. A non-empty address that EmailValidator accepts is handed
 * to the listener and the field is cleared. An address it rejects gets an error on the field
 * instead.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dravaria.R;
import de.dravaria.utils.EmailValidator;

public class DefaultForgotPassword extends LinearLayout implements View.OnClickListener {

    /**
     * sendEmail calls this for every accepted address, so it has to be set before the user can
     * submit.
     */
    private ListenerDefaultForgotPassword mListenerDefaultForgotPassword;
    private EditText mEmail;
    /**
     * Exposes the email EditText itself, not its text.
     */
    public EditText getTVEmail(){

        return mEmail;
    }


    private EmailValidator mEmailValidator;

    public DefaultForgotPassword(Context context) {
        super(context);
        initComponent();
    }

    public DefaultForgotPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public DefaultForgotPassword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent();
    }

    @Deprecated
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DefaultForgotPassword(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    private void initComponent() {
        initEmailValidator();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_forgot_password, this);
        findViewById(R.id.sended).setOnClickListener(this);
        mEmail = findViewById(R.id.et_email);
        mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for any action id, and returning false leaves the keyboard's default
                // handling in place.
                sendEmail();
                return false;
            }
        });
    }

    private void initEmailValidator() {
        mEmailValidator = new EmailValidator();
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered here, so other ids fall through with nothing done.
        switch (v.getId()) {
            case R.id.sended:
                sendEmail();
                break;
        }
    }

    private void sendEmail() {
        // An empty field is ignored with no error; only non-empty text is validated.
        if (mEmail.length() > 0) {
            boolean validate = mEmailValidator.validate(getEmail());
            if (validate) {
                mListenerDefaultForgotPassword.send(getEmail());
                // Cleared only after a successful hand-off, so a rejected address stays in the
                // field for correction.
                mEmail.setText("");
            } else {
                mEmail.setError(getContext().getString(R.string.no_valid_email));
            }

        }
    }

    public String getEmail() {
        return mEmail.getText().toString();
    }

    public void setEmail(String email) {
        this.mEmail.setText(email);
    }

    @Deprecated
    public ListenerDefaultForgotPassword getListenerDefaultForgotPassword() {
        return mListenerDefaultForgotPassword;
    }

    public void setListenerDefaultForgotPassword(ListenerDefaultForgotPassword mListenerDefaultForgotPassword) {
        this.mListenerDefaultForgotPassword = mListenerDefaultForgotPassword;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public interface ListenerDefaultForgotPassword {

        /**
         * Gets the address as typed, before the field is cleared.
         */
        public void send(String email);
    }

}
