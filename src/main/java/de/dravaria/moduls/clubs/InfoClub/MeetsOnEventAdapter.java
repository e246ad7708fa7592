/*
 * Lists people as a name with a round profile picture and reports taps by user id. Each bind sets
 * the name and loads the avatar through an image request authorized with the token from settings.
 * It also attaches a click handler that passes the person's id to the callback, when a callback
 * was given.
 */
package de.dravaria.moduls.clubs.InfoClub;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.clubs.model.People;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.GlideImageView;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MeetsOnEventAdapter extends RecyclerView.Adapter<MeetsOnEventAdapter.ViewHolder> {

    private String TAG = getClass().getName();
    private OnFriendGalleryClick mCallback;
    private SettingsHelper mSettingsHelper;
    private Context mContext;
    private List<People> mItems;


    /**
     * The list is kept by reference; a null callback is allowed, and taps are then ignored.
     */
    public MeetsOnEventAdapter(Context context, List<People> items, OnFriendGalleryClick callback) {
        this.mItems = items;
        this.mContext = context;
        this.mCallback = callback;
        mSettingsHelper = new SettingsHelper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery_meets_event, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final People people = mItems.get(position);

        // Null entries are skipped, so a recycled holder keeps its previous name, image and click
        // handler.
        if (people != null) {
            // String.valueOf turns a null name into the text "null" instead of throwing.
            holder.mName.setText(String.valueOf(people.getName()));
            getProfileImage(people.getId(), holder.mAvatar);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        mCallback.onFriendGalleryClick(people.getId());
                    }
                }
            });
        }
    }

    /**
     * Requests SERVER + "/api/users/{friendId}/profile-image" with an Authorization header made of
     * the token type, a space and the access token, then crops the result to a circle. The token
     * is read from settings on every bind.
     */
    private void getProfileImage(String friendId, GlideImageView image) {

        Log.d(TAG, String.format("friendId: %s", friendId));

        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
        headersBuilder.addHeader("Authorization",
                mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken());
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + friendId + "/profile-image", headersBuilder.build());

        Glide.with(mContext).load(glideUrl).bitmapTransform(new CropCircleTransformation(mContext)).into(image);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        GlideImageView mAvatar;

        public ViewHolder(View v) {
            super(v);
            mName = v.findViewById(R.id.tv_name);
            mAvatar = v.findViewById(R.id.iv_ava);
        }

    }

    public interface OnFriendGalleryClick {
        void onFriendGalleryClick(String uid);
    }

}
