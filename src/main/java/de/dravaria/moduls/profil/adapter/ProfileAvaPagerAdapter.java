/*
 * Pages through a user's album images as round avatars with an "n / total" counter. Each image is
 * loaded from the server with the stored token and a shared cache key. The constructor moves the
 * first image flagged as avatar to the front, so the pager opens on it. Each page's view serves as
 * its own key: it is added to the container in instantiateItem and removed in destroyItem.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.GlideImageView;

import java.util.Collections;
import java.util.List;

public class ProfileAvaPagerAdapter extends PagerAdapter {

    private List<ResponseUserInfo.ImagesBean> mItems;
    private SettingsHelper mSettingsHelper;

    private String mUserID;
    private Bitmap bitmapResource = null;
    private boolean mUserStatus = true;


    public ProfileAvaPagerAdapter(Context context, List<ResponseUserInfo.ImagesBean> mItems,
                                  String mUserID, boolean mUserStatus, OnProfileAva onProfileAva) {

        this.mItems = mItems;

        // Swaps in place on the caller's list: if index 3 is the avatar, items 0 and 3 trade
        // places and the rest keep their order; with no avatar the order is unchanged.
        for (int i = 0; i < this.mItems.size(); i++) {

            if (this.mItems.get(i).isAvatar()) {
                Collections.swap(this.mItems, i, 0);
                break;
            }

        }

        this.mSettingsHelper = new SettingsHelper(context);
        this.mUserID = mUserID;
        this.mUserStatus = mUserStatus;
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns the same list, already reordered with the avatar first.
     */
    public List<ResponseUserInfo.ImagesBean> getItems() {
        return mItems;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.profile_ava_pager_item, container, false);

        final GlideImageView mUserAva = itemView.findViewById(R.id.mUserAva);
        TextView mCount = itemView.findViewById(R.id.mCount);

        if (bitmapResource != null) {
            bitmapResource = null;
        }

        String imageUrl = "";
        ResponseUserInfo.ImagesBean item = mItems.get(position);

        if (item != null) {
            imageUrl = ConstantURL.SERVER + "/api/users/" + mUserID + "/album-image/" + item.getId();
        }
        GlideUrl glideUrl = new GlideUrl(imageUrl,
                new LazyHeaders.Builder()
                        .addHeader("Authorization", mSettingsHelper.getTokenType()
                                + " " + mSettingsHelper.getAccessToken())
                        .build());

        // Passes MyProfileFragment.cacheKey along with the URL to the view's loader.
        mUserAva.setRoundImage(glideUrl, MyProfileFragment.cacheKey);

        // The counter is one-based, so position 0 of 5 images shows "1 / 5".
        mCount.setText(String.format("%d / %d", (position + 1), mItems.size()));

        // Online users get the circle_ava background, all others circle_ava_offline.
        if (mUserStatus) {
            mUserAva.setBackgroundResource(R.drawable.circle_ava);
        } else {
            mUserAva.setBackgroundResource(R.drawable.circle_ava_offline);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, cast to RelativeLayout before
        // removal.
        container.removeView((RelativeLayout) object);
    }


    public interface OnProfileAva {

        void onProfileAva(GlideUrl glideUrl);

    }

}
