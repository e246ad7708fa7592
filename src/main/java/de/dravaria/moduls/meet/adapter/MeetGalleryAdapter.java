/*
 * Pages through one user's album images in a pager. Each image is fetched from
 * SERVER/api/users/<userId>/album-image/<imageId>, with an Authorization header built from the
 * stored token type and access token. Tapping an enabled image opens the gallery activity helper
 * with the whole list, the user id and the tapped position. The SettingsHelper is created once,
 * and its token values are read again each time a page is built.
 */
package de.dravaria.moduls.meet.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.photoviewer.utils.HelperOpenActivityGallery;
import de.dravaria.utils.SettingsHelper;

import java.util.List;

public class MeetGalleryAdapter extends PagerAdapter {
    private String mUserId;
    private Context mContext;
    private List<ResponseUserInfo.ImagesBean> mItems;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared by all pages; getTokenType and getAccessToken are called once per instantiated page.
     */
    private SettingsHelper mSettingsHelper;

    public MeetGalleryAdapter(Context context, String id, List<ResponseUserInfo.ImagesBean> items) {
        this.mUserId = id;
        this.mContext = context;
        this.mItems = items;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSettingsHelper = new SettingsHelper(mContext);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.meet_gallery_image_layout, container, false);
        ImageView image = itemView.findViewById(R.id.image);
        final ResponseUserInfo.ImagesBean item = mItems.get(position);
        // A null entry still yields an empty page, keeping the page count equal to the list size.
        if (item != null) {
            GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + mUserId + "/album-image/" + item.getId(),
                    new LazyHeaders.Builder()
                            .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                            .build());
            Glide.with(mContext).load(glideUrl).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isEnabled()) {
                        showProfileImage(position);
                    }
                }
            });
        }

        container.addView(itemView);
        return itemView;
    }

    private void showProfileImage(int position) {
        try {
            HelperOpenActivityGallery helperOpenActivityGallery = new HelperOpenActivityGallery(mContext);
            // Gets the whole list plus the position, so the gallery can start at the tapped image.
            // Any failure is only printed.
            helperOpenActivityGallery.openGalleryMatchen(mItems, mUserId, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ResponseUserInfo.ImagesBean> getItems() {
        return mItems;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of meet_gallery_image_layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
