/*
 * Shows a user's profile questionnaire as a list: the PROFILE property definitions paired with one
 * ResponseUserInfo, plus an age row. getResponseInfo picks the source: with a connection and a
 * user id it fetches that friend from the server, otherwise it reads the own profile saved as
 * JSON. Both paths end in getUserInfo, which downloads the definitions, filters and extends them,
 * caches them per profile id and calls setAdapter. Row taps come back through onUserInfoType and
 * open an editor dialog, and ModelUpdateProperty events received between onStart and onStop
 * refresh the adapter.
 */
package de.dravaria.moduls.profil;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.interfaces.OnUserInfoType;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.adapter.UserInfoAdapter;
import de.dravaria.moduls.profil.model.ModelUpdateProperty;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.moduls.profil.property.DrumFragment;
import de.dravaria.moduls.profil.property.MonoCheckFragment;
import de.dravaria.moduls.profil.property.MultiCheckFragment;
import de.dravaria.moduls.profil.property.RangeFragment;
import de.dravaria.moduls.profil.property.placeapilocation.PlaceApiLocationFragment;
import de.dravaria.utils.BirthdayUtil;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * для отображения анкеты другого юзера
 */
public class UserInfoFragment extends FragmentTemplate implements OnUserInfoType {
    private static final String BUNDLE_USER_ID = "user_id";
    private RecyclerView mListItems;
    private String mUserId;
    private UserInfoAdapter mAdapter;
    private ResponseUserInfo mResponseUserInfo;

    /**
     * Cache of definition lists keyed by "userinfolist" plus the profile id; written in
     * getUserInfo and read in offline mode.
     */
    UserSharedPreferences<UserInfoModel> userSharedPreferences = new UserSharedPreferences<>();
    /**
     * Holds the last list passed to setAdapter.
     */
    List<UserInfoModel> mUserInfoModel;

    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    /**
     * The id stored here decides in getResponseInfo whether a friend's profile or the own saved
     * profile is shown.
     */
    public static UserInfoFragment newInstance(String user_id) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_USER_ID, user_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.screen_user_info;
    }

    @Override
    public void onClick(View v) {

    }

    public void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getString(BUNDLE_USER_ID, null);
        }
    }

    @Override
    public void uiInit(View root) {
        getBundle();
        mListItems = root.findViewById(R.id.list_items);
        mListItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs after mListItems is set up, because every loading path ends in setAdapter.
        getResponseInfo();
    }

    /**
     * получние информации о юзере
     */
    private void getResponseInfo() {
        // With a connection, a non-null user id means another user's profile, and a null id means
        // the own profile from the saved JSON.
        ConnectionHelper connectionHelper = new ConnectionHelper();
        if (connectionHelper.isInternetConnected(getContext())) {
            //из meet
            if (mUserId != null) {
                getUserResponseInfo();
            }
            else{
            //мой профиль
            getMyResponseUserInfo();}
        } else {
            //оффлайн мод
            getMyResponseUserInfo();
            // Offline, the list comes from the cache written by an earlier getUserInfo for the
            // same profile id. If no profile JSON was saved, mResponseUserInfo may stay null and
            // nothing is shown.
            if (mResponseUserInfo != null) {
                List<UserInfoModel> list = userSharedPreferences.getList("userinfolist"+mResponseUserInfo.getId(), UserInfoModel.class);
                setAdapter(list);
            }
        }
    }


    /**
     * A missing or empty saved file leaves mResponseUserInfo unchanged and requests no
     * definitions.
     */
    private void getMyResponseUserInfo() {
        SaveJsonToFile<ResponseUserInfo> mSaveJsonToFile = new SaveJsonToFile<>(getContext());
        String json = mSaveJsonToFile.getJson(ResponseUserInfo.class);
        Gson gson;
        if (json != null && !json.isEmpty()) {
            gson = new Gson();
            mResponseUserInfo = gson.fromJson(json, ResponseUserInfo.class);
            if (mResponseUserInfo != null) {
                getUserInfo();
            }
        }
    }
    
    /**
     * Fetches mUserId as a friend of the signed-in user, whose id comes from SettingsHelper. The
     * parsed response replaces mResponseUserInfo before getUserInfo runs, since the filters and
     * the age row read it.
     */
    private void getUserResponseInfo(){
        new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                // refreshDone repeats the same request; refreshError does nothing, so the list
                // simply stays empty.
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        getUserResponseInfo();
                    }

                    @Override
                    public void refreshError() {

                    }
                });

            }

            @Override
            public void success(String response) {

                // A detached fragment or an empty body is ignored, so no definitions are
                // requested.
                if (isAdded() && response != null && !response.isEmpty()) {
                    Gson gson = new Gson();
                    mResponseUserInfo = gson.fromJson(response, ResponseUserInfo.class);
                    if (mResponseUserInfo != null) {
                        getUserInfo();
                    }
                }
            }
        }).getWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId() + "/friend/" + mUserId);
    }

    /**
     * получние анеты которую енжно запонить чтобы найти мотч
     */
    private void getUserInfo() {
        new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        getUserInfo();
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }

            @Override
            public void success(String response) {
                if (isAdded()) {
                    try {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<UserInfoModel>>() {
                        }.getType();
                        List<UserInfoModel> userInfoModel = gson.fromJson(response, listType);

                        // When the shown profile is not the signed-in user's own and has no
                        // maximum find age, the definition with this fixed id is dropped. break
                        // right after remove ends the for-each loop before its iterator steps over
                        // the changed list, so at most one entry goes.
                        for(UserInfoModel modelMin:userInfoModel){
                            if(!mResponseUserInfo.getId().endsWith(new SettingsHelper(getActivity()).getId())
                                    && modelMin.getId().endsWith("5874c5ad60b2bb74ef86fd8c")
                                    && mResponseUserInfo.getUserDetail().getMaximumAgeFind() == null){
                                userInfoModel.remove(modelMin);
                                break;
                            }
                        }


                        // For any profile other than the own one, the definition with this second
                        // fixed id is dropped, whatever its values, again at most one entry.
                        for(UserInfoModel modelMax:userInfoModel){
                            if(!mResponseUserInfo.getId().endsWith(new SettingsHelper(getActivity()).getId())
                                    && modelMax.getId().endsWith("5874c57e60b2bb74ef86fd89")){
                                userInfoModel.remove(modelMax);
                                break;
                            }
                        }

                        // Builds an extra age row with an empty id, the age label as its name and
                        // the computed age as its only possible value, filling both the plain and
                        // De fields.
                        UserInfoModel userInfoModelBD = new UserInfoModel();
                        userInfoModelBD.setId("");
                        userInfoModelBD.setName(getString(R.string.user_profilr_year_old));
                        userInfoModelBD.setNameDe(getString(R.string.user_profilr_year_old));
                        List<UserInfoModel.PropertyDefinitionPossibleValuesEntity> propertyDefinitionPossibleValues = new ArrayList<>();
                        UserInfoModel.PropertyDefinitionPossibleValuesEntity propertyDefinitionPossibleValuesEntity = new UserInfoModel.PropertyDefinitionPossibleValuesEntity();
                        propertyDefinitionPossibleValuesEntity.setValue(getBirthday());
                        propertyDefinitionPossibleValuesEntity.setValueDe(getBirthday());
                        propertyDefinitionPossibleValues.add(propertyDefinitionPossibleValuesEntity);
                        userInfoModelBD.setPropertyDefinitionPossibleValues(propertyDefinitionPossibleValues);
                        // getBirthday returns the no_birthday text when no birthday is stored, so
                        // only then is the row left out. Any other result, even the empty string
                        // from a future birthdate, puts the row first.
                        if(!getString(R.string.no_birthday).equals(getBirthday())) {
                            userInfoModel.add(0,userInfoModelBD);
                        }

                        // The filtered list, age row included, is cached per profile id so that
                        // offline mode can show it.
                        userSharedPreferences.setList("userinfolist"+mResponseUserInfo.getId(), userInfoModel);
                        setAdapter(userInfoModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).getWithUserToken("/api/property-definitions/PROFILE");
    }

    /**
     * Creates a new adapter on every call and registers this fragment as its row-tap listener;
     * mListItems must already be set by uiInit.
     */
    public void setAdapter(List<UserInfoModel> userInfoModel) {
        mUserInfoModel = userInfoModel;
        mAdapter = new UserInfoAdapter(getActivity(), userInfoModel, mResponseUserInfo);
        mAdapter.setOnUserInfoType(this);
        mListItems.setAdapter(mAdapter);
    }

    /**
     * @param birthdayTimestamp - long дата рожденыя
     * @return получение возраста пользователя
     */
    private String getYearsOld(long birthdayTimestamp) {
        /**
         * текущая дата
         */
        Date today = BirthdayUtil.getNowDate();
        /**
         * дата рождения
         */
        Date birthdate = BirthdayUtil.getDateFromTimestamp(birthdayTimestamp);

        // Example: a difference of 25 years returns "25 " followed by the y_o text, while a
        // negative difference returns an empty string.
        int diffYear = BirthdayUtil.getDiffYears(birthdate, today);

        return diffYear >= 0 ? String.valueOf(diffYear) + " " + getString(R.string.y_o) : "";
    }

    /**
     * получение возраста пользователя
     */
    private String getBirthday() {
        // The birthday is a millisecond timestamp stored as a string. A non-numeric value makes
        // parseLong throw, and the catch in getUserInfo absorbs it; curDate only passes the same
        // number through.
        String strBD = mResponseUserInfo.getUserDetail().getBirthday();
        if (strBD == null) {
            return getString(R.string.no_birthday);
        }
        Log.d(TAG, "timestamp " + strBD);
        Date curDate = new Date();
        curDate.setTime(Long.parseLong(strBD));
        return getYearsOld(curDate.getTime());
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onUserInfoType(int type, UserInfoModel userInfoModel) {
        // Taps made without a connection are ignored, so no editor opens offline.
        boolean isInternetConnect = new ConnectionHelper().isInternetConnected(getContext());
        if (!isInternetConnect) {
            return;
        }
        DialogFragment newFragment = null;
        // type selects the editor dialog: 0 mono check, 1 multi check, 2 range, 3 location, 4
        // drum. Any other value opens nothing.
        switch (type) {
            case 0:
                newFragment = MonoCheckFragment.newInstance(userInfoModel);
                break;
            case 1:
                newFragment = MultiCheckFragment.newInstance(userInfoModel);
                break;
            case 2:
                newFragment = RangeFragment.newInstance(userInfoModel);
                break;
            case 3:
                newFragment = PlaceApiLocationFragment.newInstance(userInfoModel);
                break;
            case 4:
                newFragment = DrumFragment.newInstance(userInfoModel);
                break;
        }
        if (newFragment != null) {
            // The current scroll offset is saved in the app-wide state singleton before the dialog
            // covers the list.
            Global.savedStateAppSingleton.setScrollPositionUserInfoList(mListItems.computeVerticalScrollOffset());

            newFragment.show(getActivity().getSupportFragmentManager(), "DialogFragment");
        }

    }


    @Override
    public void onStart() {
        // Paired with unregister in onStop, so events arrive only while the fragment is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ModelUpdateProperty modelUpdateProperty) {
        // mAdapter stays null until the definitions have loaded, and an event that arrives earlier
        // is dropped. ThreadMode.MAIN delivers the event on the UI thread, where the adapter may
        // be updated.
        if (mAdapter != null) {

            mAdapter.upDateUser();
        }
    }
}
