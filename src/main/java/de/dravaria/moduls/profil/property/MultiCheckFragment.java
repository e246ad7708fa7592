/*
 * A dialog that lets the user pick several answers for one custom profile property. It takes the
 * property definition from its arguments and reads the user record from a cached JSON file. Both
 * go to MultiCheckAdapter, which reads the current selections through onGetCusomProperties and
 * reports each toggle through onAddOrRemoveSelectedValue. Those toggles edit the custom-property
 * list of the in-memory record. The done icon sends the whole record to the user's endpoint with a
 * PUT. On success the response replaces the cache, a ModelUpdateProperty event is posted and the
 * dialog closes; on error a token refresh is tried before giving up.
 */
package de.dravaria.moduls.profil.property;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.adapter.MultiCheckAdapter;
import de.dravaria.moduls.profil.model.ModelUpdateProperty;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MultiCheckFragment extends FragmentDialogTemplate implements MultiCheckAdapter.OnMultiCheck {
    /**
     * Key shared by newInstance, which writes the model, and getBundle, which reads it back.
     */
    private static final String BUNDLE_USER_INFO = "user_info";
    MultiCheckAdapter adapter;
    private UserInfoModel mUserInfoModel;
    private ResponseUserInfo mResponseUserInfo;
    private RecyclerView mListItems;
    private ProgressView mProgressView;

    /**
     * The model travels as a Serializable argument rather than a constructor parameter, so the
     * framework can restore it when it recreates the fragment.
     */
    public static MultiCheckFragment newInstance(UserInfoModel userInfoModel) {
        MultiCheckFragment fragment = new MultiCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_USER_INFO, userInfoModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.screen_check;
    }

    @Override
    public void onClick(View v) {
        // Both listeners are wired in initToolbar: back closes without saving, and the done icon
        // starts the upload.
        switch (v.getId()) {
            case R.id.bt_back:
                dismiss();
                break;
            case R.id.IconRight:
                updateUserInfo();
                break;


        }
    }

    /**
     * Shows the progress view and sends the current mResponseUserInfo as JSON. If the request
     * fails and the token refresh succeeds, refreshDone calls this method again, so the whole
     * request is resent from the start. If the refresh also fails, the progress view is hidden and
     * the dialog stays open.
     */
    private void updateUserInfo() {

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
                        Log.d(TAG, String.format("responseString %s",responseString));
                        Toast.makeText(FacebookSdk.getApplicationContext(), "responseString", Toast.LENGTH_LONG).show();
                        mProgressView.hide();
                    }
                });
            }

            @Override
            public void success(String userInfo) {
                // The server's reply becomes the new cached record, so the next getResponseInfo on
                // any screen sees the saved selections.
                new SaveJsonToFile<>(Global.getGlobal().getBaseContext())
                        .writeData(userInfo, ResponseUserInfo.class);
                mProgressView.hide();
                // The event carries the current time in milliseconds; subscribers elsewhere use it
                // to learn that a property changed.
                EventBus.getDefault().post(new ModelUpdateProperty(new Date().getTime()));
                dismiss();
            }
        }).putWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId(), new Gson().toJson(mResponseUserInfo));
    }

    @Override
    public void uiInit(View v) {
        // Order matters: getBundle must fill mUserInfoModel before initToolbar reads its names.
        // getResponseInfo must load the record before setAdapter, because the adapter may call
        // back into getSelected.
        getBundle();
        mProgressView = new ProgressView(getContext());
        getResponseInfo();
        initToolbar(v);

        mListItems = v.findViewById(R.id.list_items);
        mListItems.setLayoutManager(new LinearLayoutManager(getActivity()));

        setAdapter();
    }

    /**
     * The file is read only while the fragment is attached, since getContext has no host
     * otherwise. A missing or empty file leaves mResponseUserInfo null.
     */
    private void getResponseInfo() {
        if (isAdded()) {
            String userInfo = new SaveJsonToFile<>(getContext()).getJson(ResponseUserInfo.class);
            if (userInfo != null && !userInfo.isEmpty()) {
                Gson gson = new Gson();
                mResponseUserInfo = gson.fromJson(userInfo, ResponseUserInfo.class);
            }
        }

    }

    private void setAdapter() {
        adapter = new MultiCheckAdapter(getActivity(), mUserInfoModel, this);
        mListItems.setAdapter(adapter);

    }

    private void initToolbar(View v) {
        TextView textView = v.findViewById(R.id.title_back);
        textView.setText(getString(R.string.title_profil));

        // The title depends on language plus country. German in Germany gives "de_DE" and uses
        // getNameDe, while German in Austria gives "de_AT" and falls back to getName.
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
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public List<ResponseUserInfo.UserDetailBean.CustomPropertiesBean> onGetCusomProperties() {
        return getSelected();
    }

    /**
     * Returns null instead of throwing when the record or its user detail was never loaded. It
     * also returns null when the list itself is null.
     */
    private List<ResponseUserInfo.UserDetailBean.CustomPropertiesBean> getSelected() {
        List<ResponseUserInfo.UserDetailBean.CustomPropertiesBean> customPropertiesBeen = null;
        try {
            customPropertiesBeen = mResponseUserInfo.getUserDetail().getCustomProperties();
        } catch (NullPointerException ex) {
            Log.d(TAG, ex.getMessage());
        }
        return customPropertiesBeen;
    }

    @Override
    public void onItemClick(String name) {

    }

    @Override
    public void onAddOrRemoveSelectedValue(boolean add, UserInfoModel.PropertyDefinitionPossibleValuesEntity answerValue, String propertyDefinitionId) {
        addOrRemoveSelectedValue(add, answerValue, propertyDefinitionId);
    }

    private void addOrRemoveSelectedValue(boolean add, UserInfoModel.PropertyDefinitionPossibleValuesEntity answerValue, String propertyDefinitionId) {

        try {

            // Creates the list on first use, so the first add works on a record that has no custom
            // properties yet.
            if (mResponseUserInfo.getUserDetail().getCustomProperties() == null)
                mResponseUserInfo.getUserDetail().setCustomProperties(new ArrayList<>());

            // An add appends a new entry with both language variants of the answer and does not
            // check for an existing one. Adding the same value twice therefore stores two entries.
            if (add) {
                ResponseUserInfo.UserDetailBean.CustomPropertiesBean selectedItem = new ResponseUserInfo.UserDetailBean.CustomPropertiesBean();
                selectedItem.setPropertyDefinitionId(propertyDefinitionId);
                selectedItem.setAnswerValue(answerValue.getValue());
                selectedItem.setAnswerValueDe(answerValue.getValueDe());

                mResponseUserInfo.getUserDetail().getCustomProperties().add(selectedItem);
            } else {
                // An entry is removed only when both the property definition id and the English
                // answer value match.
                for (ResponseUserInfo.UserDetailBean.CustomPropertiesBean customProperties : mResponseUserInfo.getUserDetail().getCustomProperties()) {
                    if (customProperties.getPropertyDefinitionId().equals(propertyDefinitionId) &&
                            customProperties.getAnswerValue().equals(answerValue.getValue())) {

                        mResponseUserInfo.getUserDetail().getCustomProperties().remove(customProperties);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a record that was never loaded, is only logged, and that
            // toggle is not applied to the record.
            Log.d(TAG, "Exception: " + ex.getMessage());
        }
    }
}
