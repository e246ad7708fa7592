/*
 * Pages through Friend profile images in a pager, loading each from
 * SERVER/api/users/<id>/profile-image with the stored token type and access token as the
 * Authorization header. Tapping an image opens PhotoViewer for that friend, but only when the
 * friend is enabled. Because getItemPosition always returns POSITION_NONE, every page is rebuilt
 * whenever the pager is notified, for example after setItems.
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
import de.dravaria.moduls.contacts.model.Friend;
import de.dravaria.moduls.photoviewer.utils.PhotoViewer;
import de.dravaria.utils.SettingsHelper;

import java.util.List;

public class ContactsGalleryAdapter extends PagerAdapter {

    private Context mContext;
    private List<Friend> mItems;
    private LayoutInflater mLayoutInflater;

    public ContactsGalleryAdapter(Context context, List<Friend> items) {
        this.mContext = context;
        this.mItems = items;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list; the pager sees the new items only after the caller calls
     * notifyDataSetChanged.
     */
    public void setItems(List<Friend> items){
        mItems = items;
    }
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the ViewPager destroy and recreate every page on each notifyDataSetChanged,
        // instead of keeping stale views.
        return POSITION_NONE;
    }

    public List<Friend> getItems() {
        return mItems;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view itself, which instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.meet_gallery_image_layout, container, false);
        ImageView ava = itemView.findViewById(R.id.image);
        final Friend item = mItems.get(position);
        // A null entry still adds an empty page, so the page count always matches the list.
        if (item != null) {
            // Cancels any earlier load on this view. The thumbnail(0.1f) request shows a version
            // at a tenth of the size until the full image arrives.
            Glide.clear(ava);
            GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + item.getId() + "/profile-image",
                    new LazyHeaders.Builder()
                            .addHeader("Authorization", new SettingsHelper(mContext).getTokenType() + " " + new SettingsHelper(mContext).getAccessToken())
                            .build());
            Glide.with(mContext).load(glideUrl).thumbnail(0.1f).into(ava);
            ava.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.isEnabled()) {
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
            PhotoViewer photoViewer = new PhotoViewer();
            // The id is looked up again from the current list at click time, and any failure is
            // only printed.
            photoViewer.showProfileImage(mContext, mItems.get(position).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of meet_gallery_image_layout to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
