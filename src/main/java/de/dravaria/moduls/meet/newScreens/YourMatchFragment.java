/*
 * Shows a new match: the matched user's avatar over a background, and counts the meet in the
 * stored settings. Login opens the matched user's profile, tagged "mathen". Skip and back both
 * return to MatchenFragment. All three first reset the shared saved Matchen pager index to 0. The
 * user id comes only from the arguments set by newInstance.
 */
package de.dravaria.moduls.meet.newScreens;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.meet.MatchenFragment;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.utils.GlideUtils;
import de.dravaria.utils.SettingsHelper;

import java.util.Locale;

public class YourMatchFragment extends FragmentTemplate {
    private final static String TAG_USER_ID = "tag_user_id";

    private String mUserId;

    @BindView(R.id.bg)
    ImageView mBg;
    @BindView(R.id.iconUser)
    ImageView mUserIcon;

    private Unbinder mUnbinder;

    public static YourMatchFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString(TAG_USER_ID, userId);
        YourMatchFragment fragment = new YourMatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.login)
    public void openProfile() {
        // The saved Matchen pager index is reset to 0 on every way out of this screen, including
        // skip and back.
        Global.savedStateAppSingleton.setPagerMatchenSlectedIndex(0);
        ((Navigation)getActivity()).replaceFragment(UserProfileFragment.newInstance(mUserId, "mathen"));
    }

    @OnClick(R.id.skip)
    public void openMatchen() {
        Global.savedStateAppSingleton.setPagerMatchenSlectedIndex(0);
        ((Navigation)getActivity()).replaceFragment(MatchenFragment.newInstance());
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_your_match;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void uiInit(View root) {
        mUnbinder = ButterKnife.bind(this, root);

        mUserId = getArguments().getString(TAG_USER_ID);

        GlideUtils glideUtils = new GlideUtils(mUserIcon);
        glideUtils.loadRoundedBitmapDrawableByUserId(mUserId);

        Locale locale = Locale.getDefault();

        // The language code is part of the cache key, so the background is reloaded when the
        // device language changes rather than reused from the old language's cache entry.
        Glide
                .with(this)
                .load(R.drawable.empty_bg_new_match)
                .signature(new StringSignature(locale.getISO3Language()))
                .into(mBg);

        // The count goes up once for each uiInit call, so building this screen's view again counts
        // the same match again.
        saveMeetsCount();
    }

    private void saveMeetsCount(){
        SettingsHelper settingsHelper = new SettingsHelper(getActivity());
        int count = settingsHelper.getMeetsCount();
        // The pre-increment stores the old value plus one; a stored count of 3 becomes 4.
        settingsHelper.setMeetsCount(++count);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as skip, but without the isAdded check that the mega meet screens
        // make before casting the activity.
        Global.savedStateAppSingleton.setPagerMatchenSlectedIndex(0);
        ((Navigation)getActivity()).replaceFragment(MatchenFragment.newInstance());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }
}
