/*
 * Dialog for choosing one value of a profile property from a list, then saving it by sending the
 * whole user record to the server. onCreate reads the property definition from the arguments and
 * decides whether the dialog runs in read-only support mode. uiInit loads the cached user JSON and
 * builds the toolbar. It then fetches the current record from the server and only afterwards
 * builds the list adapter, which calls back here to find the stored answer for each row. The done
 * icon either saves the edited record or, in support mode, collects and sends a support message.
 * After a successful save, the server reply is written to the local file and a ModelUpdateProperty
 * event is posted before the dialog closes.
 */
package de.dravaria.moduls.profil.property;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.dravaria.FragmentDialogTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.adapter.MonoCheckAdapter;
import de.dravaria.moduls.profil.model.ModelUpdateProperty;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.moduls.profil.utils.MonoCheckUtil;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.Dialogs;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * The list adapter reaches this class through the OnMonoCheck interface, using
 * onGetSelectedDefault and showDialog.
 */
public class MonoCheckFragment extends FragmentDialogTemplate implements MonoCheckAdapter.OnMonoCheck {

    private static final String BUNDLE_USER_INFO = "user_info";
    private UserInfoModel mUserInfoModel;
    private ResponseUserInfo mResponseUserInfo;
    private RecyclerView mListItems;
    private ProgressView mProgressView;

    /**
     * True when the property is one of two fixed definition ids, matched by suffix in onCreate. In
     * that case the list is read-only, the done icon becomes a mail icon, and pressing it asks for
     * a support message instead of saving.
     */
    boolean isNotUpdate = false;

    public static MonoCheckFragment newInstance(UserInfoModel modelData) {
        MonoCheckFragment monoCheckFragment = new MonoCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_USER_INFO, modelData);
        monoCheckFragment.setArguments(bundle);
        return monoCheckFragment;
    }

    @Override
    public int layoutId() {
        return R.layout.screen_check;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.IconRight:
                if (isNotUpdate) {
                    Dialogs.supportMessageSettings(getActivity(), new Dialogs.DialogSuppoortCallback() {
                        @Override
                        public void onDialog(String messages) {
                            sendSupportMess(messages);
                        }
                    });
                } else {
                    upDateUserData();
                }


                break;
            case R.id.bt_back:
                dismiss();
                break;
        }
    }


    /**
     * Posts the typed text to the user's support-message endpoint. On error it asks RefreshToken
     * to renew the token and, if that works, resends the same text, so it repeats for as long as
     * refresh succeeds and the request fails. Both success and a failed refresh close the dialog.
     */
    void sendSupportMess(String messages) {
        AsyncClient<String> request = new AsyncClient<String>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                Log.d("", "");
                RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        sendSupportMess(messages);
                    }

                    @Override
                    public void refreshError() {
                        openMyProfileFragment();
                    }
                });
            }

            @Override
            public void success(String response) {
                Log.d("", "");
                openMyProfileFragment();
            }
        });
        SettingsHelper mSettingsHelper = new SettingsHelper(getContext());
        String url = "/api/users/" + mSettingsHelper.getId() + "/send-support-message";
        request.postWithUserTokenText(url, messages);
    }

    /**
     * Applies the selection to the user's custom properties through MonoCheckUtil, which reports
     * each entry to add or remove through the callbacks below. It then PUTs the whole user record
     * as JSON. An error is only logged and the dialog stays open, with no token refresh.
     */
    public void upDateUserData() {

        MonoCheckUtil.updateResponseUserInfo(mResponseUserInfo.getUserDetail().getCustomProperties(), mUserInfoModel, new MonoCheckUtil.OnMonoCheckUtil() {
            @Override
            public void onAdd(ResponseUserInfo.UserDetailBean.CustomPropertiesBean bean) {
                // The record may have no custom property list, so one is created before the first
                // add.
                if (mResponseUserInfo.getUserDetail().getCustomProperties() == null)
                    mResponseUserInfo.getUserDetail().setCustomProperties(new ArrayList<ResponseUserInfo.UserDetailBean.CustomPropertiesBean>());
                mResponseUserInfo.getUserDetail().getCustomProperties().add(bean);
            }

            @Override
            public void onRemove(ResponseUserInfo.UserDetailBean.CustomPropertiesBean bean) {
                mResponseUserInfo.getUserDetail().getCustomProperties().remove(bean);
            }
        });
        AsyncClient<String> asyncRequest = new AsyncClient<String>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                Log.d("TAG", response);
            }

            @Override
            public void success(String response) {

                // The server reply replaces the locally stored user JSON, the same file
                // getResponseInfo reads, before other screens are told through the event.
                new SaveJsonToFile<ResponseUserInfo>(Global.getGlobal().getBaseContext()).writeData(response, ResponseUserInfo.class);
                EventBus.getDefault().post(new ModelUpdateProperty(new Date().getTime()));
                openMyProfileFragment();
            }
        });
        String url = "/api/users/" + new SettingsHelper(getContext()).getId();
        asyncRequest.putWithUserToken(url, new Gson().toJson(mResponseUserInfo));
    }

    /**
     * Shared exit path after a save, after a support message is sent, and when a token refresh
     * fails.
     */
    public void openMyProfileFragment() {
        mProgressView.hide();
        dismiss();
    }

    private void initToolbar(View v) {
        TextView title = v.findViewById(R.id.title_back);
        title.setText(getString(R.string.title_profil));

        Locale locale = Locale.getDefault();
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

        ImageView right = v.findViewById(R.id.IconRight);
        right.setImageResource(R.mipmap.ic_action_done);
        // In support mode the done icon is swapped for the platform mail icon and tinted with the
        // app text color. The click handler stays the same and branches on isNotUpdate.
        if (isNotUpdate) {
            right.setImageResource(android.R.drawable.ic_dialog_email);
            right.setColorFilter(ContextCompat.getColor(getContext(), R.color.appTextColor));
        }
        right.setOnClickListener(this);

        v.findViewById(R.id.bt_back).setOnClickListener(this);
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserInfoModel = (UserInfoModel) bundle.getSerializable(BUNDLE_USER_INFO);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundle();
        // Runs before uiInit, so isNotUpdate is already set when initToolbar picks the icon. This
        // needs the arguments to hold a model with a non-null id.
        isNotUpdate = mUserInfoModel.getId().endsWith("5874c57e60b2bb74ef86fd89") || mUserInfoModel.getId().endsWith("5874c45560b2bb74ef86fd72");
    }

    @Override
    public void uiInit(View v) {
        mProgressView = new ProgressView(getContext());
        // The cached record must be read first, because getUserResponseInfo builds its URL from
        // mResponseUserInfo.getId(). That call therefore needs a stored user file.
        getResponseInfo();
        initToolbar(v);
        mListItems = v.findViewById(R.id.list_items);
        mListItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        getUserResponseInfo();
    }

    private void getResponseInfo() {
        if (isAdded()) {
            SaveJsonToFile<ResponseUserInfo> fileToJson = new SaveJsonToFile<>(getContext());
            String json = fileToJson.getJson(ResponseUserInfo.class);
            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                mResponseUserInfo = gson.fromJson(json, ResponseUserInfo.class);
            }
        }
    }

    /**
     * Fetches the current user record by id and only then builds the list, so the rows reflect the
     * server state. On error a token refresh is tried and the fetch repeated. A failed refresh
     * leaves the list empty.
     */
    private void getUserResponseInfo() {
        AsyncClient<String> request = new AsyncClient<String>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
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
                // An empty body or a body that parses to null leaves the list without an adapter.
                if (response != null && !response.isEmpty()) {
                    Gson gson = new Gson();
                    mResponseUserInfo = gson.fromJson(response, ResponseUserInfo.class);
                    if (mResponseUserInfo != null) {
                        setAdapter();
                    }
                }
            }
        });

        final String url = "/api/users/" + mResponseUserInfo.getId();
        request.getWithUserToken(url);
    }

    private void setAdapter() {
        if (mUserInfoModel != null) {

            // For the two fixed definitions, the checked row comes from a record field rather than
            // from custom properties. The first possible value is checked when the field is
            // "FEMALE" and the second otherwise, so gender "MALE" checks index 1.
            if (mUserInfoModel.getId().equals("5874c57e60b2bb74ef86fd89")) {
                if (mResponseUserInfo.getUserDetail().getMeetType().equals("FEMALE"))
                    mUserInfoModel.getPropertyDefinitionPossibleValues().get(0).setChecked(true);
                else
                    mUserInfoModel.getPropertyDefinitionPossibleValues().get(1).setChecked(true);
            }
            if (mUserInfoModel.getId().equals("5874c45560b2bb74ef86fd72")) {
                if (mResponseUserInfo.getUserDetail().getGender().equals("FEMALE"))
                    mUserInfoModel.getPropertyDefinitionPossibleValues().get(0).setChecked(true);
                else
                    mUserInfoModel.getPropertyDefinitionPossibleValues().get(1).setChecked(true);
            }


            MonoCheckAdapter mAdapter = new MonoCheckAdapter(getActivity(), mUserInfoModel, mResponseUserInfo, this);
            // In support mode the rows cannot be tapped, matching the read-only toolbar.
            mAdapter.setClickable(!isNotUpdate);

            mListItems.setAdapter(mAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public ResponseUserInfo.UserDetailBean.CustomPropertiesBean onGetSelectedDefault(String customPropertieId, UserInfoModel.PropertyDefinitionPossibleValuesEntity model) {
        return getSelected(customPropertieId, model);
    }

    @Override
    public void showDialog() {
        // Shows an informational dialog about the property definition; its button callback does
        // nothing.
        new Dialogs().infoDialogPropertyDefinishin(getContext(), new Dialogs.SingleDialogCallback() {
            @Override
            public void onButtonClick() {

            }
        });
    }

    /**
     * Scans the user's custom properties for the entry with this definition id and answer value,
     * removes it from the list and returns it. The loop returns right after the removal, so the
     * iterator is never advanced over the changed list. A second call for the same pair finds
     * nothing unless the entry was added back. In support mode, and when there is no list, no
     * match or any exception, it returns null.
     */
    private ResponseUserInfo.UserDetailBean.CustomPropertiesBean getSelected(String customPropertieId, UserInfoModel.PropertyDefinitionPossibleValuesEntity model) {
        if (!isNotUpdate) {
            try {
                List<ResponseUserInfo.UserDetailBean.CustomPropertiesBean> customPropertiesBeen = mResponseUserInfo.getUserDetail().getCustomProperties();
                if (customPropertiesBeen != null) {
                    for (ResponseUserInfo.UserDetailBean.CustomPropertiesBean bean : customPropertiesBeen) {
                        if (bean.getPropertyDefinitionId().equals(customPropertieId) && bean.getAnswerValue().equals(model.getValue())) {
                            mResponseUserInfo.getUserDetail().getCustomProperties().remove(bean);
                            return bean;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }

        }
        return null;
    }

}
