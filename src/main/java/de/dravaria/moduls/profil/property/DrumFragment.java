/*
 * Dialog that lets the user pick a body height from a wheel of centimetre values and saves it to
 * the user record. uiInit reads the property definition from the arguments and loads the locally
 * stored user info. It then fills the wheel from the definition's first two possible values. Each
 * wheel selection writes the height both to SettingsHelper and to the in-memory user record. The
 * done icon sends that record through ProfileUtils, posts a ModelUpdateProperty event on success
 * and closes the dialog.
 */
package de.dravaria.moduls.profil.property;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import de.dravaria.FragmentDialogTemplate;
import de.dravaria.R;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.model.ModelUpdateProperty;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.moduls.profil.utils.ProfileUtils;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class DrumFragment extends FragmentDialogTemplate {

    private ProfileUtils mProfileUtils;
    private SettingsHelper mSettingsHelper;
    private static final String BUNDLE_USER_INFO = "user_info";
    private WheelPicker mWheelPicker;

    private ResponseUserInfo mResponseUserInfo;

    /**
     * Wheel labels in the form "170 cm". The listener and the preselection both rebuild or parse
     * this exact text, so a changed suffix must be changed in every place that uses it.
     */
    ArrayList<String> heights = new ArrayList<>();
    private UserInfoModel mUserInfoModel;

    public static DrumFragment newInstance(UserInfoModel modelData) {
        DrumFragment drumFragment = new DrumFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_USER_INFO, modelData);
        drumFragment.setArguments(bundle);
        return drumFragment;
    }

    @Override
    public int layoutId() {
        return R.layout.drum_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IconRight:
                // Sends the current mResponseUserInfo, which already holds the height picked on
                // the wheel. On failure nothing happens and the dialog stays open.
                mProfileUtils.updateUserInfo(mResponseUserInfo, new ProfileUtils.UserUpdateListener() {
                    @Override
                    public void done() {
                        // The timestamp event tells subscribers that a profile property changed;
                        // startUserProfile then only dismisses the dialog.
                        EventBus.getDefault().post(new ModelUpdateProperty(new Date().getTime()));
                        startUserProfile();
                    }

                    @Override
                    public void error() {

                    }
                });
                break;
            case R.id.bt_back:
                dismiss();
                break;
        }
    }

    public void startUserProfile() {
        dismiss();
    }

    private void initToolbar(View v) {
        TextView title = v.findViewById(R.id.title_back);
        title.setText(getString(R.string.title_profil));

        if (mUserInfoModel != null) {
            Locale locale = Locale.getDefault();
            // Builds a tag like "de_DE". Only that exact language and country pair shows the
            // German name, so "de_AT", for example, falls back to getName.
            String languageCode = locale.getLanguage() + "_" + locale.getCountry();
            String name;
            switch (languageCode) {
                case "de_DE":
                    name = mUserInfoModel.getNameDe();
                    break;
                default:
                    name = mUserInfoModel.getName();
                    break;
            }
            TextView titleCenter = v.findViewById(R.id.title);
            titleCenter.setText(name);
        }
        ImageView right = v.findViewById(R.id.IconRight);
        right.setImageResource(R.mipmap.ic_action_done);
        right.setOnClickListener(this);

        v.findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    public void uiInit(View v) {
        ProgressView mProgressView = new ProgressView(getContext());
        mProfileUtils = new ProfileUtils(getContext(), mProgressView);
        mSettingsHelper = new SettingsHelper(getContext());
        // getBundle must run before initToolbar and setValues, because both read mUserInfoModel.
        getBundle();

        initToolbar(v);
        // Loaded before setValues, which reads the stored height from it and whose listener writes
        // into it.
        mResponseUserInfo = mProfileUtils.getLocalUserInfo();
        mWheelPicker = v.findViewById(R.id.height_piker);
        setValues();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserInfoModel = (UserInfoModel) bundle.getSerializable(BUNDLE_USER_INFO);
        }
    }

    private void setValues() {
        try {
            heights.clear();
            // The first possible value is the inclusive lower bound and the second the exclusive
            // upper bound. With "140" and "220" the wheel lists 140 cm to 219 cm, which is 80
            // entries. If the second value is not above the first, the list is empty.
            int minStart = Integer.parseInt(mUserInfoModel.getPropertyDefinitionPossibleValues().get(0).getValue());
            int maxEnd = Integer.parseInt(mUserInfoModel.getPropertyDefinitionPossibleValues().get(1).getValue());

            for (int i = minStart; i < maxEnd; i++) {
                heights.add(String.valueOf(i) + " cm");
            }
            mWheelPicker.setData(heights);

            mWheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {
                    // Strips the suffix to get the number back, so picking "175 cm" stores 175.
                    // The local setting is written at once, even if the user then backs out
                    // without pressing done.
                    mSettingsHelper.setUserHeight(Integer.valueOf(heights.get(position).replace(" cm", "")));
                    mResponseUserInfo.getUserDetail().setUserHeight(Integer.valueOf(heights.get(position).replace(" cm", "")));

                }
            });

            int userHeight = mResponseUserInfo.getUserDetail().getUserHeight();
            // A stored height of 0 counts as unset and leaves the wheel at its default position. A
            // height outside the listed range makes indexOf return -1.
            if (userHeight != 0) {
                mWheelPicker.setSelectedItemPosition(heights.indexOf(String.valueOf(userHeight) + " cm"));
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }


}
