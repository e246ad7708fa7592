/*
 * Shows the profile image of each User in a pager, either plain through Glide or blurred through
 * GlideImageView, depending on isBlur. isBlur is fixed at construction. Each image is fetched from
 * SERVER/api/users/<id>/profile-image with the stored token as the Authorization header.
 * getItemPosition always returns POSITION_NONE, so every page is rebuilt when the pager is
 * notified.
 */
package de.dravaria.moduls.meet.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.meet.model.User;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.GlideImageView;

import java.util.List;

public class SliderAdapter extends PagerAdapter {
    /**
     * Chooses between a plain and a blurred load in loadImage; only the three-argument constructor
     * can set it to true.
     */
    private boolean isBlur = false;

    private Context mContext;
    private List<User> mItems;
    private LayoutInflater mLayoutInflater;
    private SettingsHelper mSettingsHelper;

    public SliderAdapter(Context context, List<User> items) {
        this.mContext = context;
        this.mItems = items;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSettingsHelper = new SettingsHelper(mContext);
    }

    /**
     * Same as the two-argument constructor, but also sets isBlur. The other constructor leaves it
     * false.
     */
    public SliderAdapter(Context context, List<User> items, boolean isBlur) {
        this.isBlur = isBlur;
        this.mContext = context;
        this.mItems = items;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSettingsHelper = new SettingsHelper(mContext);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the ViewPager to recreate every page on notifyDataSetChanged, so changes to the
        // shared list become visible.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public List<User> getItems() {
        return mItems;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public User getItem(int position){
        return mItems.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.slider_image_layout, container, false);
        GlideImageView image = itemView.findViewById(R.id.image);
        final User item = mItems.get(position);
        // A null user, or any exception while building or starting the load, leaves the page
        // blank; the exception is only printed.
        if (item != null) {
            try {
                loadImage(image, item.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        container.addView(itemView);
        return itemView;
    }

    private void loadImage(GlideImageView image, String id) {
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + id + "/profile-image",
                new LazyHeaders.Builder()
                        .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                        .build());
        // Plain mode loads straight into the view through Glide; blur mode hands the same
        // authorized URL to GlideImageView's blur loader.
        if (!isBlur) {
            Glide.with(mContext).load(glideUrl).into(image);
        } else {
            image.setBlurImageFromUrl(glideUrl);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of slider_image_layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
