/*
 * Lets the user pick a place through an embedded Google Places autocomplete fragment and saves it
 * as the profile's city and country. uiInit loads the cached user info from local JSON, shows its
 * city (or the city kept in settings) and opens the search input; a selection in onPlaceSelected
 * fills the details text. The done icon wired in toolBarInited copies that text into the settings
 * and the cached user detail, then updateUserInfo sends the whole user info to the server, stores
 * the reply as the new cache, posts a ModelUpdateProperty event and closes the dialog. The user
 * info field is shared by these steps, so it must be loaded before any of them reads it.
 */
package de.dravaria.moduls.profil.property.placeapilocation;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.google.gson.Gson;

import de.dravaria.FragmentDialogTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.model.ModelUpdateProperty;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.progress.ProgressView;

import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PlaceApiLocationFragment extends FragmentDialogTemplate implements PlaceSelectionListener {

    /**
     * Bundle key under which newInstance stores the UserInfoModel that toolBarInited reads back
     * for the toolbar title.
     */
    public static final String TAG_MODEL = "tag_model";
    public static final String TAG = PlaceApiLocationFragment.class.getName();
    private TextView mPlaceDetailsText;
    private ProgressView mProgressView;
    private SettingsHelper mSettingsHelper;
    /**
     * Cached user info parsed in getResponseInfo, edited in onClick and sent whole by
     * updateUserInfo; it stays null when no cached JSON exists.
     */
    private ResponseUserInfo mResponseUserInfo;
    AutocompleteFilter
            typeFilter = new AutocompleteFilter.Builder()
            .setTypeFilter(5)
            .build();

    /**
     * Puts the model in the arguments bundle, which Android keeps when it recreates the fragment,
     * so toolBarInited can cast it back later.
     */
    public static PlaceApiLocationFragment newInstance(UserInfoModel mUserInfoModel) {
        Bundle args = new Bundle();
        args.putSerializable(TAG_MODEL, mUserInfoModel);
        PlaceApiLocationFragment fragment = new PlaceApiLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int layoutId() {
        return R.layout.place_api_location_fragment;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_back:
                dismiss();
                break;
            case R.id.IconRight:
                // An empty details text is rejected with a toast, and nothing is saved or sent.
                if (!mPlaceDetailsText.getText().toString().isEmpty()) {
                    // Settings keep the text as displayed; only the user detail gets the
                    // R.string.text_places text removed. The country is the address's last part,
                    // e.g. "Deutschland" of "Berlin, Deutschland".
                    mSettingsHelper.setUserCity(mPlaceDetailsText.getText().toString());
                    String title = getResources().getString(R.string.text_places);

                    mResponseUserInfo.getUserDetail().setCity(mPlaceDetailsText.getText().toString().replace(title, ""));
                    mResponseUserInfo.getUserDetail().setCountry(mPlaceDetailsText.getText().toString().replace(title, "").replaceAll(".*, ", ""));

                    // The dialog closes only after the server accepts the update, in the success
                    // callback.
                    updateUserInfo();
                } else {
                    Toast.makeText(getContext(), "Empty!", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }

    }

    @Override
    public void uiInit(View root) {
        mProgressView = new ProgressView(getContext());
        mSettingsHelper = new SettingsHelper(getContext());
        mPlaceDetailsText = root.findViewById(R.id.place_details);

        // The autocomplete UI is a child fragment added into the R.id.autocomplete container;
        // commit is asynchronous, so its view may not exist yet when uiInit returns.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        final SupportPlaceAutocompleteFragment autocompleteFragment = new SupportPlaceAutocompleteFragment();
        transaction.add(R.id.autocomplete, autocompleteFragment);
        transaction.commit();

        // Selections and errors from the search come back to this dialog's onPlaceSelected and
        // onError.
        autocompleteFragment.setOnPlaceSelectedListener(this);

        // Must run before the next lines, which read the user detail from the loaded info.
        getResponseInfo();

        // The cached server-side city wins; the settings value is the fallback when the detail has
        // no city.
        if (mResponseUserInfo.getUserDetail().getCity() != null) {
            mPlaceDetailsText.setText(mResponseUserInfo.getUserDetail().getCity());
        } else
            mPlaceDetailsText.setText(mSettingsHelper.getUserCity());

        // Open the autocomplete search once the child fragment's view exists
        root.findViewById(R.id.autocomplete).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the child view still doesn't exist after the delay, the search input is
                // simply not opened.
                if (autocompleteFragment.getView() != null) {
                    autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input).performClick();
                }
            }
        }, 50);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }


    /**
     * Fills the R.string.place_details resource with the address, logs the result at error level
     * and parses it as HTML for display.
     */
    private Spanned formatPlaceDetails(Resources res, CharSequence address) {
        Log.e(TAG, res.getString(R.string.place_details, address));
        return Html.fromHtml(res.getString(R.string.place_details, address));
    }


    @Override
    public void toolBarInited(View toolbar) {
        super.toolBarInited(toolbar);
        UserInfoModel mUserInfoModel = (UserInfoModel) getArguments().getSerializable(TAG_MODEL);
        TextView title = toolbar.findViewById(R.id.title_back);
        title.setText(getString(R.string.title_profil));

        assert mUserInfoModel != null;

        Locale locale = Locale.getDefault();
        // A German-language device in Austria gives "de_AT", which falls to the default name; only
        // exactly "de_DE" picks the German name.
        String lang = locale.getLanguage() + "_" + locale.getCountry();
        String name;

        switch (lang) {
            case "de_DE":
                name = mUserInfoModel.getNameDe();
                break;
            default:
                name = mUserInfoModel.getName();
                break;
        }

        ((TextView) toolbar.findViewById(R.id.title)).setText(name);

        ImageView iconRight = toolbar.findViewById(R.id.IconRight);
        iconRight.setImageResource(R.mipmap.ic_action_done);
        // Both toolbar clicks, done and back, are handled by this dialog's onClick.
        iconRight.setOnClickListener(this);

        View back = toolbar.findViewById(R.id.bt_back);
        back.setOnClickListener(this);

    }

    @Override
    public void onPlaceSelected(Place place) {

        // The formatted text, not the raw address, is what onClick later saves.
        mPlaceDetailsText.setText(formatPlaceDetails(getResources(), place.getAddress()));

        // Looks the child fragment up by its container id and echoes the chosen address as both
        // its text and its hint.
        SupportPlaceAutocompleteFragment supportPlaceAutocompleteFragment = ((SupportPlaceAutocompleteFragment) getChildFragmentManager().findFragmentById(R.id.autocomplete));
        supportPlaceAutocompleteFragment.setText(place.getAddress());
        supportPlaceAutocompleteFragment.setHint(place.getAddress());
    }

    @Override
    public void onError(Status status) {
    }

    /**
     * Reads the cache only while the fragment is attached; an absent or empty cache leaves
     * mResponseUserInfo as it was.
     */
    private void getResponseInfo() {
        if (isAdded()) {
            String json = new SaveJsonToFile<ResponseUserInfo>(getContext())
                    .getJson(ResponseUserInfo.class);

            if (json != null && !json.isEmpty()) {
                Gson gson = new Gson();
                mResponseUserInfo = gson.fromJson(json, ResponseUserInfo.class);
            }
        }
    }

    /**
     * PUTs the user info as JSON to /api/users/ plus the settings id. On an error it asks
     * RefreshToken to renew the token from the error response and, if that works, calls itself
     * again, so the progress view is shown again and the same body resent; if refreshing fails it
     * logs, hides progress and leaves the dialog open.
     */
    private void updateUserInfo() {
        mProgressView.show();

        new AsyncClient<ResponseUserInfo>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(final String responseString, Throwable throwable, int statusCode) {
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
            public void success(String response) {
                // The server reply replaces the cached user info, so later reads see the saved
                // values; the event carries the current time in milliseconds.
                new SaveJsonToFile<ResponseUserInfo>(Global.getGlobal().getBaseContext()).writeData(response, ResponseUserInfo.class);
                mProgressView.hide();

                EventBus.getDefault().post(new ModelUpdateProperty(new Date().getTime()));
                dismiss();
            }

        }).putWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId(),
                new Gson().toJson(mResponseUserInfo));
    }
}
