/*
 * A dialog that edits a two-ended range on the profile: either a height range in centimetres or an
 * age search range, chosen by the property id. It takes the property definition from its arguments
 * and reads the cached user record from a JSON file. setValues then sets the seek bar bounds and
 * starting thumbs, and a listener mirrors every thumb move into the two labels. The done icon
 * writes the selection into the record and PUTs it to the user's endpoint, caching the reply and
 * posting a ModelUpdateProperty event. For height, the selection is also stored in SettingsHelper.
 * Back press swaps in the profile screen through the hosting Navigation activity instead of simply
 * closing.
 */
package de.dravaria.moduls.profil.property;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import de.dravaria.FragmentDialogTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.profil.model.ModelUpdateProperty;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.CustomRangeSeekBar;
import de.dravaria.view.progress.ProgressView;

import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class RangeFragment extends FragmentDialogTemplate {

    /**
     * Key shared by newInstance, which writes the definition, and getBundle, which reads it back.
     */
    private static final String BUNDLE_USER_INFO = "user_info";
    private UserInfoModel mUserInfoModel;
    private TextView mMinValue;
    private ResponseUserInfo mResponseUserInfo;
    private TextView mMaxValue;
    private CustomRangeSeekBar mRangeSeekBar;
    private SettingsHelper mSettingsHelper;
    private ProgressView mProgressView;

    public static RangeFragment newInstance(UserInfoModel userInfoModel) {
        RangeFragment fragment = new RangeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_USER_INFO, userInfoModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.screen_range;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                dismiss();
                break;
            case R.id.IconRight:
                // this property id stands for the height range (cm), every other one for the age range
                if (mUserInfoModel.getId().equals("5874c46860b2bb74ef86fd75")) {
                    // For height, the thumbs are converted with intValue, and the result goes both
                    // to local settings and to the record's heightMin and heightMax.
                    mSettingsHelper.setUserHMax(mRangeSeekBar.getSelectedMaxValue().intValue());
                    mSettingsHelper.setUserHMint(mRangeSeekBar.getSelectedMinValue().intValue());
                    int hMin = mRangeSeekBar.getSelectedMinValue().intValue();
                    int hMax = mRangeSeekBar.getSelectedMaxValue().intValue();

                    mResponseUserInfo.getUserDetail().setHeightMin(hMin);
                    mResponseUserInfo.getUserDetail().setHeightMax(hMax);
                    updateUserInfo();
                } else {
                    // For age, the record stores strings built from the selected Number values.
                    // For example, thumbs at 25 and 40 become "25" and "40", which setValues later
                    // parses back.
                    String min = String.valueOf(mRangeSeekBar.getSelectedMinValue());
                    String max = String.valueOf(mRangeSeekBar.getSelectedMaxValue());
                    mResponseUserInfo.getUserDetail().setMinimumAgeFind(min);
                    mResponseUserInfo.getUserDetail().setMaximumAgeFind(max);
                    updateUserInfo();
                }

                break;
        }
    }

    private void updateUserInfo() {

        // Follows the same request-and-retry flow as in the multi-choice dialog. After a
        // successful token refresh it calls itself again. After a failed refresh it only hides the
        // progress view.
        mProgressView.show();
        new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        updateUserInfo();
                    }

                    @Override
                    public void refreshError() {
                        Log.d(TAG, String.format("responseString %s", responseString));
                        Toast.makeText(FacebookSdk.getApplicationContext(), "responseString", Toast.LENGTH_LONG).show();
                        mProgressView.hide();
                    }
                });
            }

            @Override
            public void success(String userInfo) {
                new SaveJsonToFile<>(Global.getGlobal().getBaseContext())
                        .writeData(userInfo, ResponseUserInfo.class);
                // The update event is posted before the progress view is hidden and the dialog
                // dismissed.
                EventBus.getDefault().post(new ModelUpdateProperty(new Date().getTime()));
                mProgressView.hide();
                dismiss();
            }
        }).putWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId(), new Gson().toJson(mResponseUserInfo));
    }

    private void initToolbar(View v) {
        TextView textView = v.findViewById(R.id.title_back);
        textView.setText(getString(R.string.title_profil));

        Locale locale = Locale.getDefault();
        String stringLocale = locale.getLanguage() + "_" + locale.getCountry();
        String title;
        switch (stringLocale) {
            case "de_DE":
                title = mUserInfoModel.getNameDe();
                break;
            default:
                title = mUserInfoModel.getName();
                break;
        }
        ((TextView) v.findViewById(R.id.title)).setText(title);

        ImageView iconRight = v.findViewById(R.id.IconRight);
        iconRight.setImageResource(R.mipmap.ic_action_done);
        iconRight.setOnClickListener(this);
        v.findViewById(R.id.bt_back).setOnClickListener(this);
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserInfoModel = (UserInfoModel) bundle.getSerializable(BUNDLE_USER_INFO);
        }
    }

    @Override
    public void uiInit(View v) {
        // getBundle must run before initToolbar and setValues, which both read mUserInfoModel. The
        // seek bar, labels and mSettingsHelper must be assigned before setValues uses them.
        mProgressView = new ProgressView(getContext());
        getBundle();
        getResponseInfo();
        initToolbar(v);
        mMinValue = v.findViewById(R.id.min_value);
        mMaxValue = v.findViewById(R.id.max_value);
        mRangeSeekBar = v.findViewById(R.id.range_seekbar);
        mSettingsHelper = new SettingsHelper(getActivity());
        setValues();
    }

    private void setValues() {
        // The whole setup sits in one try block. A missing record, a short value list or a bad
        // number is logged, and the remaining setup steps are skipped.
        try {
            // The listener is attached first, so label updates from later thumb changes go through
            // the same formatting.
            rangeSeekBarListener();
            String id = mUserInfoModel.getId();
            if (id.equals("5874c46860b2bb74ef86fd75")) {
                Log.d("RangeFragment setValues", mUserInfoModel.toString());
                // Reading index 1 fails at once if the definition has fewer than two possible
                // values, which sends control to the catch block.
                mUserInfoModel.getPropertyDefinitionPossibleValues().get(1);
                int min = Integer.parseInt(mUserInfoModel.getPropertyDefinitionPossibleValues().get(0).getValue());
                int max = Integer.parseInt(mUserInfoModel.getPropertyDefinitionPossibleValues().get(1).getValue());
                // The bar bounds are fixed at 80 to 230, whatever the definition's own min and max
                // are.
                mRangeSeekBar.setRangeValues(80, 230);
                mMinValue.setText(String.valueOf(min));
                mMaxValue.setText(String.valueOf(max));

                int userheightMax = mResponseUserInfo.getUserDetail().getHeightMax();
                int userheightMin = mResponseUserInfo.getUserDetail().getHeightMin();
                Log.d("RangeFragment setValues", "userheightMax " + userheightMax + " userheightMin" + userheightMin);
                // A stored height of 0 counts as unset. For example, heightMax 0 puts the max
                // thumb at 230, while a stored 185 puts it at 185.
                mRangeSeekBar.setSelectedMaxValue(userheightMax == 0 ? 230 : userheightMax);
                mRangeSeekBar.setSelectedMinValue(userheightMin == 0 ? 80 : userheightMin);
                mMinValue.setText(String.valueOf(userheightMin) + "cm");
                mMaxValue.setText(String.valueOf(userheightMax) + "cm");
            } else {
                // Age defaults to 18 to 100. The stored strings replace these defaults only when
                // both are present. If either parse throws NumberFormatException, control jumps to
                // the catch block.
                mRangeSeekBar.setRangeValues(18, 100);
                int min = 18;
                int max = 100;
                    ResponseUserInfo.UserDetailBean info = mResponseUserInfo.getUserDetail();
                    if (info.getMinimumAgeFind() != null && info.getMaximumAgeFind() != null) {
                        min = Integer.valueOf(info.getMinimumAgeFind());
                        max = Integer.valueOf(info.getMaximumAgeFind());
                    }
                mMinValue.setText(String.valueOf(min));
                mMaxValue.setText(String.valueOf(max));
                mRangeSeekBar.setSelectedMinValue(min);
                mRangeSeekBar.setSelectedMaxValue(max);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

    }

    private void rangeSeekBarListener() {
        // Labels get a "cm" suffix only for the height property. Thumbs at 150 and 190 show
        // "150cm" and "190cm", while age thumbs show bare numbers.
        mRangeSeekBar.setOnRangeSeekBarChangeListener(new CustomRangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(CustomRangeSeekBar bar, Object minValue, Object maxValue) {
                String postEnd;
                    String id = mUserInfoModel.getId();
                    if (id.equals("5874c46860b2bb74ef86fd75")) {
                        postEnd = "cm";
                    } else postEnd = "";
                mMinValue.setText(minValue + postEnd);
                mMaxValue.setText(maxValue + postEnd);
            }
        });
    }

    private void getResponseInfo() {
        // Same cache read as in the multi-choice dialog: it runs only while attached, and a
        // missing or empty file leaves mResponseUserInfo null.
        if (isAdded()) {
            String userInfo = new SaveJsonToFile<>(getContext()).getJson(ResponseUserInfo.class);
            if (userInfo != null && !userInfo.isEmpty()) {
                Gson gson = new Gson();
                mResponseUserInfo = gson.fromJson(userInfo, ResponseUserInfo.class);
            }
        }

    }

    @Override
    public void onBackPressed() {


        // The host activity is cast to Navigation and asked to show a fresh MyProfileFragment.
        // When the fragment is detached, nothing happens.
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }
}
