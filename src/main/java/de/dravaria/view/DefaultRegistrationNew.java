/*
 * Compound LinearLayout that inflates a registration form and collects an avatar, nickname, gender
 * and birthday for a host that implements ListenerDefaultRegistrationNew. initComponent wires the
 * form's clicks to onClick, which forwards them to the listener. The one exception is the
 * registration button: it shows an empty-avatar dialog while no image file is set. The nickname
 * watcher, the spinner and the avatar and birthday setters call valideDate, which enables the
 * registration button only when a birthday is set and the device reports an internet connection.
 * The listener must be set before any click reaches it, because every callback is invoked without
 * a null check.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.utils.BirthdayUtil;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DefaultRegistrationNew extends LinearLayout implements View.OnClickListener {

    private ImageView mBigIcon;
    private View mRegistration;
    private EditText tvSetImage;
    private EditText mEtNick;
    private EditText mEtGender;
    private Spinner spinner;
    /**
     * Spinner position last reported by onItemSelected; starts at 0 before any selection event.
     */
    private int genderSelect = 0;
    private FrontTextView mTVBirthday;
    public FrontTextView gender;
    public FrontTextView meetType;
    private ListenerDefaultRegistrationNew listenerDefaultRegistrationNew;
    private Context mContext;
    /**
     * 0 means no birthday chosen; valideDate keeps the registration button disabled while it is 0.
     */
    private long mBirthday = 0;
    /**
     * Non-null means an avatar counts as chosen, which is what onClick checks before submit. For
     * server images it is a File built from the user id or URL, not a local file.
     */
    private File mImage;
    private TextView mBirthdayView;

    @Deprecated
    public static String genders[] = {"MALE", "FEMALE"};

    /**
     * Keeps the activity's base context; mContext is used only to reach resources when building
     * the circular avatar drawable.
     */
    public DefaultRegistrationNew(Activity context) {
        super(context);
        mContext = context.getBaseContext();
        initComponent();
    }

    public DefaultRegistrationNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initComponent();
    }

    public DefaultRegistrationNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Deprecated
    public DefaultRegistrationNew(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initComponent();
    }

    @Deprecated
    public int getGenderSelect() {
        return genderSelect;
    }

    /**
     * Shows a local file as a center-cropped circular bitmap and puts its file name in the avatar
     * field. file must be non-null because getName is called on it. Unlike the other avatar
     * setters, it does not revalidate the button.
     */
    public void setBigIcon(final File file) {
        mImage = file;
        tvSetImage.setText(mImage.getName());
        Glide.with(getContext()).load(file).asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(mBigIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mBigIcon.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Compares the upper-cased argument with each gender adapter entry and selects the matching
     * index. If several entries match, the last one wins; if none match, the selection is
     * unchanged; a null argument throws.
     */
    public void setGenderSelect(String genderSelect) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(genderSelect.toUpperCase())) {
                spinner.setSelection(i);
            }
        }
    }

    public void getProfileImage(String id) {
        // Authenticated request whose Authorization header is the stored token type, a space, then
        // the access token.
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + id + "/profile-image", new LazyHeaders.Builder()
                .addHeader("Authorization", new SettingsHelper(getContext()).getTokenType() + " " + new SettingsHelper(getContext()).getAccessToken())
                .build());
        // Marks the avatar as present while the download runs, so the registration button proceeds
        // to submit instead of showing the empty-avatar dialog.
        mImage = new File(id);
        tvSetImage.setText(mImage.getName());
        Glide.with(getContext()).load(glideUrl).asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(mBigIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mBigIcon.setImageDrawable(circularBitmapDrawable);
                        valideDate();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A failed download clears the avatar again and restores the placeholder,
                        // so registration falls back to the empty-avatar dialog.
                        mImage = null;
                        tvSetImage.setText(R.string.select_avatar);
                        mBigIcon.setImageResource(R.mipmap.icon_logo);
                        valideDate();
                    }
                });
    }

    public String getNickName() {
        return mEtNick.getEditableText().toString();
    }

    /**
     * Reads the hidden spinner's current position, so the result is the default entry unless
     * setGenderSelect or a selection event changed it.
     */
    public String getGender() {
        return adapter.getItem(spinner.getSelectedItemPosition()).toString();
    }

    public long getBirthday() {
        return mBirthday;
    }

    /**
     * Passes the timestamp as a string to BirthdayUtil for display, then revalidates so a non-zero
     * value can enable the button.
     */
    public void setBirthday(long mBirthday) {
        this.mBirthday = mBirthday;
        mBirthdayView.setText(String.valueOf(BirthdayUtil.getBirthday(String.valueOf(mBirthday))));
        valideDate();
    }

    public File getImageFile() {
        return mImage;
    }

    @Deprecated
    public static int numberOfDaysInMonth(int month, int year) {
        // month is Calendar's zero-based month: month 1 of 2024 yields 29, month 1 of 2023 yields
        // 28.
        Calendar monthStart = new GregorianCalendar(year, month, 1);
        return monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Runs from every constructor. Inflation must come first so the findViewById lookups succeed,
     * and the final initButton(false) leaves the button disabled until valideDate approves it.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_default_registration_new, this);

        findViewById(R.id.tv_birthday_click).setOnClickListener(this);
        findViewById(R.id.tv_setImage_click).setOnClickListener(this);
        findViewById(R.id.contener_meet_type).setOnClickListener(this);
        findViewById(R.id.contener_gender_type).setOnClickListener(this);
        findViewById(R.id.ic_edit_avatar).setOnClickListener(this);
        findViewById(R.id.ic_edit_gender).setOnClickListener(this);
        findViewById(R.id.ic_edit_meet_type).setOnClickListener(this);
        findViewById(R.id.icon).setOnClickListener(this);

        tvSetImage = findViewById(R.id.tv_setImage);
        tvSetImage.setOnClickListener(this);
        mRegistration = findViewById(R.id.registration);
        meetType = findViewById(R.id.tv_gender_type);
        gender = findViewById(R.id.tv_meet_type);
        mRegistration.setOnClickListener(this);
        mTVBirthday = findViewById(R.id.tv_birthday);
        mBirthdayView = (FrontTextView) findViewById(R.id.birthday_view);
        // Birthday display clicks go straight to the host's birthday picker rather than through
        // onClick.
        mBirthdayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listenerDefaultRegistrationNew.selectBirthday();
            }
        });
        mEtNick = findViewById(R.id.tv_set_nick);
        mEtNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                valideDate();
            }
        });
        mEtGender = findViewById(R.id.tv_gender);

        mTVBirthday.setOnClickListener(this);

        mBigIcon = findViewById(R.id.icon);
        spinner = findViewById(R.id.sp_gender);
        // The spinner stays hidden; gender is shown in text views, but the spinner still backs
        // getGender and setGenderSelect.
        spinner.setVisibility(GONE);
        // Entries come from the gender string array; setGenderSelect matches against their text.
        adapter = ArrayAdapter.createFromResource(
                getContext(),
                R.array.gender,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                genderSelect = position;
                valideDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        initButton(false);
    }

    /**
     * Assigned in initComponent, so every method that reads it relies on a constructor having run
     * that method first.
     */
    ArrayAdapter<CharSequence> adapter;

    public void setGender(String gender) {
        // Only the exact, case-sensitive string "MALE" shows the male text; any other value shows
        // the female text, and null throws.
        String genderText = (gender.equals("MALE")) ? getResources().getString(R.string.male_text) : getResources().getString(R.string.female_text);
        this.gender.setText(String.format("%s", genderText));
    }

    public void setMeetType(String meetType) {

        // Same mapping as setGender: exactly "MALE" gives the male text, anything else the female
        // text.
        String meetTypeText = (meetType.equals("MALE")) ? getResources().getString(R.string.male_text) : getResources().getString(R.string.female_text);
        this.meetType.setText(String.format("%s", meetTypeText));
    }

    public void setYearOld(String yearOld) {
        // For example "25" becomes "25" followed by a space and the y_o string.
        mTVBirthday.setText(String.format("%s %s", yearOld, getResources().getString(R.string.y_o)));
    }

    public void setImage(String url) {
        // The file name shown is the last path segment of the URL. valideDate runs right away,
        // before the image finishes loading.
        mImage = new File(url);
        tvSetImage.setText(mImage.getName());
        Glide.with(getContext()).load(url).asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(mBigIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        mBigIcon.setImageDrawable(circularBitmapDrawable);
                    }
                });
       valideDate();
    }

    /**
     * A disabled button is also made non-clickable and drawn at half opacity.
     */
    private void initButton(boolean isEnable) {
        mRegistration.setEnabled(isEnable);
        mRegistration.setClickable(isEnable);
        if (isEnable)
            mRegistration.setAlpha(1f);
        else
            mRegistration.setAlpha(0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submitting requires an avatar; birthday and connectivity are already enforced by the
            // button's enabled state.
            case R.id.registration:

                if (mImage == null) {
                    new Dialogs().emptyAvatarReg(getContext(), null);
                } else
                    listenerDefaultRegistrationNew.submit();
                break;
            // Both avatar views open the image picker, passing the clicked view.
            case R.id.icon:
            case R.id.ic_edit_avatar:
                listenerDefaultRegistrationNew.selectImages(v);
                break;
            // Each edit icon fires the same callback as its container: the meet-type pair calls
            // dialogGender and the gender pair calls dialogSearchType. The birthday and image-name
            // views registered here have no case and do nothing.
            case R.id.ic_edit_meet_type:
                listenerDefaultRegistrationNew.dialogGender();
                break;
            case R.id.ic_edit_gender:
                listenerDefaultRegistrationNew.dialogSearchType();
                break;
            case R.id.contener_gender_type:
                listenerDefaultRegistrationNew.dialogSearchType();
                break;
            case R.id.contener_meet_type:
                listenerDefaultRegistrationNew.dialogGender();
                break;
        }
    }


    /**
     * Starts the list with a constant true and adds one flag for the birthday. The button is
     * enabled only if no flag is false, which comes down to mBirthday != 0. For example, mBirthday
     * 0 gives [true, false] and a disabled button. When offline, nothing runs and the button keeps
     * its previous state.
     */
    private void valideDate() {
        if (new ConnectionHelper().isInternetConnected(getContext())) {
            List<Boolean> booleens = new ArrayList<>();
            booleens.add(true);
            mEtGender.setError(null);
            if (mBirthday == 0) {
                booleens.add(false);
            } else {
                booleens.add(true);
                mTVBirthday.setError(null);
            }
            initButton(!booleens.contains(false));
        }
    }

    @Deprecated
    public ListenerDefaultRegistrationNew getListenerDefaultLRegistration() {
        return listenerDefaultRegistrationNew;
    }

    /**
     * Must be called before the user interacts, because onClick and the birthday click use the
     * listener without a null check.
     */
    public void setListenerDefaultLRegistration(ListenerDefaultRegistrationNew listenerDefaultRegistrationNew) {
        this.listenerDefaultRegistrationNew = listenerDefaultRegistrationNew;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Deprecated
    public void settNickName(String settNickName) {
        mEtNick.setText(settNickName);
    }

    /**
     * Callbacks the hosting screen implements to open dialogs and pickers and to submit the form.
     */
    public interface ListenerDefaultRegistrationNew {
        void dialogSearchType();

        void dialogGender();

        void submit();

        void selectImages(View v);

        void selectBirthday();
    }

}
