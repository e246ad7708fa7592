/*
 * Shows one user who accepted a mega meet: a rounded avatar loaded by user id, over a background
 * image. The user id comes from the arguments set by newInstance. Tapping login first deletes
 * every stored acceptance row for that id, then replaces the screen with that user's profile,
 * tagged "mega_meet". Back replaces the screen with the user's own profile.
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
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.utils.GlideUtils;

import java.util.List;
import java.util.Locale;

public class MegaMeetFragment extends FragmentTemplate {
    /**
     * Bundle key under which newInstance stores the user id and uiInit reads it back.
     */
    private final static String TAG_USER_ID = "tag_user_id";

    private String mUserId;

    @BindView(R.id.bg)
    ImageView mBg;
    @BindView(R.id.iconUser)
    ImageView mUserIcon;

    private Unbinder mUnbinder;

    public static MegaMeetFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString(TAG_USER_ID, userId);
        MegaMeetFragment fragment = new MegaMeetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.login)
    public void openProfile() {
        // Deleting first means the accepted user is no longer in the acceptance list once it is
        // rebuilt.
        removeFromDB();
        ((Navigation)getActivity()).replaceFragment(UserProfileFragment.newInstance(mUserId, "mega_meet"));
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_mega_meet;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void uiInit(View root) {
        mUnbinder = ButterKnife.bind(this, root);

        // The arguments are only set by newInstance. A fragment made any other way has no
        // arguments, and this line would throw.
        mUserId = getArguments().getString(TAG_USER_ID);

        GlideUtils glideUtils = new GlideUtils(mUserIcon);
        glideUtils.loadRoundedBitmapDrawableByUserId(mUserId);

        Locale locale = Locale.getDefault();

        // The device language's ISO 639-2 code, for example "deu" or "eng", is part of Glide's
        // cache key. After a language change the drawable is loaded again instead of being served
        // from the cache entry for the old language.
        Glide
                .with(this)
                .load(R.drawable.empty_bg_new_match)
                .signature(new StringSignature(locale.getISO3Language()))
                .into(mBg);
    }

    private void removeFromDB(){
        // Sugar stores the field mUserId in the column M_USER_ID. The id is bound to the
        // placeholder, and every matching row is deleted, so duplicate rows for one user all go.
        List<MegaMeetAcceptModel> list = MegaMeetAcceptModel.find(MegaMeetAcceptModel.class, "M_USER_ID = ?", mUserId);
        for (MegaMeetAcceptModel megaMeetAcceptModel : list) {
            megaMeetAcceptModel.delete();
        }
    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding in onDestroyView matches the binding made for each view in uiInit.
        mUnbinder.unbind();
    }
}
