/*
 * Registration form view with first name, last name, email and password fields. A checkbox enables
 * or greys out both the registration and the skip buttons, and its state is applied once at the
 * end of setup so the buttons match it from the start. The registration button, or the done key on
 * the password field while that button is enabled, checks all four fields and marks each bad one
 * with an error. It calls the listener only when all fields pass and a connection exists. The
 * listener receives no values, so the host reads the fields through the getters.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

public class DefaultRegistration extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the email and password rules; the name fields are only checked for being empty.
     */
    private final ValidHelper mValidHelper = new ValidHelper();
    private EditText mVorname;
    private EditText mNachname;
    private EditText mEmail;
    private EditText mKennwort;
    private TextView mTextlink;
    private View mRegistration;
    /**
     * The skip button, which calls backToFacebook.
     */
    private View mBakcToFacebook;

    private ListenerDefaultRegistration listenerDefaultRegistration;

    public DefaultRegistration(Context context) {
        super(context);
        initComponent();
    }

    public DefaultRegistration(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public DefaultRegistration(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent();
    }

    @Deprecated
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DefaultRegistration(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_default_registration, this);
        mBakcToFacebook = findViewById(R.id.skip);
        mBakcToFacebook.setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        mRegistration = findViewById(R.id.registration);
        mRegistration.setOnClickListener(this);
        mVorname = findViewById(R.id.et_vorname);
        mNachname = findViewById(R.id.et_nachname);
        // Text input that capitalises the first letter, applied to both name fields.
        mVorname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mNachname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mTextlink = findViewById(R.id.textlink);
        CheckBox mCheckBox = findViewById(R.id.checkBox);
        mEmail = findViewById(R.id.et_email);
        mKennwort = findViewById(R.id.et_kennwort);
        mKennwort.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done key acts as the registration button, with its field checks,
                // and only while the checkbox enables that button. Returning false lets the
                // keyboard's own done action run too.
                if (actionId == EditorInfo.IME_ACTION_DONE && mRegistration.isEnabled()) {
                    onClick(mRegistration);
                }

                return false;
            }
        });

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                initButton(isChecked);
            }
        });
        // Applies the checkbox's current state now, since the listener only fires on later
        // changes; this must come after mBakcToFacebook and mRegistration are assigned.
        initButton(mCheckBox.isChecked());
    }

    /**
     * Sets enabled, clickable and alpha together for both buttons, so greyed-out buttons also
     * ignore taps.
     */
    private void initButton(boolean isChecked) {
        mBakcToFacebook.setEnabled(isChecked);
        mBakcToFacebook.setClickable(isChecked);
        mRegistration.setEnabled(isChecked);
        mRegistration.setClickable(isChecked);
        if (isChecked) {
            mBakcToFacebook.setAlpha(1f);
            mRegistration.setAlpha(1f);
        } else {
            mBakcToFacebook.setAlpha(0.5f);
            mRegistration.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.skip:
                // With no connection, skip does nothing.
                if (new ConnectionHelper().isInternetConnected(getContext())) {
                    listenerDefaultRegistration.backToFacebook();
                }

                break;
            case R.id.registration:
                if (new ConnectionHelper().isInternetConnected(getContext())) {

                    // Each of the four checks runs regardless of the others and adds its result,
                    // so every invalid field shows its error in one pass; registration proceeds
                    // only if the list holds no false. Example: a valid password and email with an
                    // empty first name gives [true, true, false, true], and only that field is
                    // marked.
                    List<Boolean> booleens = new ArrayList<>();
                    if(!mValidHelper.isValidPassword(mKennwort.getText().toString())){
                        mKennwort.setError("Invalid password!");
                        booleens.add(false);
                    } else{
                        booleens.add(true);
                    }
                    if(!mValidHelper.isValidEmail(mEmail.getText().toString())){
                        mEmail.setError("Invalid email!");
                        booleens.add(false);
                    } else{
                        booleens.add(true);
                    }
                    // Names pass if they are non-empty, so whitespace alone counts as filled.
                    if(mVorname.getText().toString().isEmpty()){
                        mVorname.setError("Invalid VorName!");
                        booleens.add(false);
                    } else{
                        booleens.add(true);
                    }
                    if(mNachname.getText().toString().isEmpty()){
                        mNachname.setError("Invalid NachName!");
                        booleens.add(false);
                    } else{
                        booleens.add(true);
                    }
                    if(!booleens.contains(false)) {
                        listenerDefaultRegistration.registrationDefault();
                    }
                }
                break;
            // Switching to login needs no connection check and is not gated by the checkbox.
            case R.id.login:

                listenerDefaultRegistration.loginDefault();
                break;
        }
    }

    /**
     * Getters read the live field text; the host uses them after registrationDefault fires.
     */
    public String getVorname() {
        return mVorname.getText().toString();
    }

    @Deprecated
    public void setVorname(String vorname) {
        this.mVorname.setText(vorname);
    }

    @Deprecated
    public String getNachname() {
        return mNachname.getText().toString();
    }

    @Deprecated
    public void setNachname(String nachname) {
        this.mNachname.setText(nachname);
    }

    public String getEmail() {
        return mEmail.getText().toString();
    }

    public void setEmail(String email) {
        this.mEmail.setText(email);
    }

    public String getKennwort() {
        return mKennwort.getText().toString();
    }

    @Deprecated
    public void setKennwort(String kennwort) {
        this.mKennwort.setText(kennwort);
    }

    @Deprecated
    public ListenerDefaultRegistration getListenerDefaultLRegistration() {
        return listenerDefaultRegistration;
    }

    /**
     * Wires the text link with the listener, which is an OpenWebView too.
     */
    public void setListenerDefaultLRegistration(ListenerDefaultRegistration listenerDefaultRegistration) {
        this.listenerDefaultRegistration = listenerDefaultRegistration;
        HelperOpenWebView.openWebView(mTextlink, listenerDefaultRegistration);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Extends OpenWebView, so one object handles both the form actions and the text link.
     */
    public interface ListenerDefaultRegistration extends OpenWebView {
        void loginDefault();
        void backToFacebook();
        void registrationDefault();
    }
}
