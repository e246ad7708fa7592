/*
 * Shows one user's album photos as a list of rows and lets the viewer like or unlike each one. On
 * bind, each row loads its photo and the owner's avatar from the server with the saved
 * authorization header, and shows the date, the source and the like count. Tapping a row tells the
 * host listener and then opens the full gallery at that photo. The adapter keeps the list it was
 * given; the gallery opener gets that same list, and like toggles change its items directly.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.meet.utils.ApiHelper;
import de.dravaria.moduls.photoviewer.utils.HelperOpenActivityGallery;
import de.dravaria.moduls.profil.model.ProfileGallery;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.TimeUtil;
import de.dravaria.view.GlideImageView;

import java.util.List;

/**
 * The owner id is fixed for the adapter's lifetime, so every row's photo and avatar URL is built
 * against the same user.
 */
public class UserGalleryAdapter extends RecyclerView.Adapter<UserGalleryAdapter.ViewHolder> {
    SettingsHelper mSettingsHelper;
    private Context mContext;
    /**
     * Position of the last tapped row, or -1 before any tap.
     */
    private int select = -1;
    private String mUserId;
    private List<ProfileGallery> mItems;
    private GalleryOnItemClickListener mListener;

    public UserGalleryAdapter(Context context, String userId, List<ProfileGallery> items, GalleryOnItemClickListener listener) {
        mSettingsHelper = new SettingsHelper(context);
        mContext = context;
        mUserId = userId;
        mListener = listener;
        mItems = items;
    }

    @Override
    public UserGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list__gallery, parent, false);
        return new UserGalleryAdapter.ViewHolder(v);
    }

    public ProfileGallery getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public void onBindViewHolder(final UserGalleryAdapter.ViewHolder holder, final int position) {
        // Both views are hidden on every bind, so a recycled row never shows them; setAvatar below
        // still loads an image into the hidden avatar.
        holder.mInfo.setVisibility(View.INVISIBLE);
        holder.mUserAva.setVisibility(View.INVISIBLE);
        // The listener captures the position from this bind and uses it as the gallery start
        // index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old selected row is refreshed first, then the new one, so both redraw. On
                // the first tap select is still -1.
                notifyItemChanged(select);
                select = position;
                notifyItemChanged(position);
                mListener.onItemClick();
                // The whole list goes to the gallery opener, so position 3 opens the gallery at
                // the fourth photo.
                new HelperOpenActivityGallery(mContext).openUserGallery(mItems, mUserId, position);
            }
        });
        final ProfileGallery item = mItems.get(position);
        if (item != null) {
            setLikeState(holder, item);
            String api = ConstantURL.SERVER + "/api/users/" + mUserId + "/album-image/" + item.getId();
            // The header value is the stored token type and access token joined by one space, sent
            // with the image request.
            GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                    .build());
            Glide.with(mContext).load(glideUrl).into(holder.mPhoto);

            holder.mDate.setText(TimeUtil.getDateFromTimestamp(item.getDate()));
            // The literal text "null" is treated the same as a missing source and gives an empty
            // label.
            if (item.getSource() != null && !item.getSource().equals("null"))
                holder.mSource.setText(item.getSource());
            else holder.mSource.setText("");

            holder.mPhotoLikeContener.setVisibility(View.VISIBLE);
            // A count of 0 shows an empty label, not "0". After an unlike drops the count from 1
            // to 0, the callback writes "0", and the empty label only returns on the next bind.
            if (item.getLikeCount() != 0) holder.mTvLike.setText(String.valueOf(item.getLikeCount()));
            else holder.mTvLike.setText("");
            setAvatar(holder.mUserAva);
            holder.mPhotoLikeContener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current liked flag picks whether to remove or add a like. Success and
                    // error callbacks both change the count by one and flip the flag, so the item
                    // and the row stay in step with the tap whatever the request returns.
                    if (item.isLiked()) {
                        new ApiHelper(mContext).removePhotoLike(mUserId, item.getId(), new ApiHelper.OnCompletedListener() {
                            @Override
                            public void onCompleted(String response) {
                                item.setLikeCount(item.getLikeCount() - 1);
                                item.setLiked(false);
                                holder.mTvLike.setText(String.valueOf(item.getLikeCount()));
                                setLikeState(holder, item);
                            }

                            @Override
                            public void onError(String response) {
                                item.setLikeCount(item.getLikeCount() - 1);
                                item.setLiked(false);
                                holder.mTvLike.setText(String.valueOf(item.getLikeCount()));
                                setLikeState(holder, item);
                            }
                        });
                    } else {
                        new ApiHelper(mContext).addPhotoLike(mUserId, item.getId(), new ApiHelper.OnCompletedListener() {

                            @Override
                            public void onCompleted(String response) {
                                item.setLikeCount(item.getLikeCount() + 1);
                                item.setLiked(true);
                                holder.mTvLike.setText(String.valueOf(item.getLikeCount()));
                                setLikeState(holder, item);
                            }

                            @Override
                            public void onError(String response) {
                                item.setLikeCount(item.getLikeCount() + 1);
                                item.setLiked(true);
                                holder.mTvLike.setText(String.valueOf(item.getLikeCount()));
                                setLikeState(holder, item);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The heart is tinted with the shop red color when liked and with the brown like-background
     * color otherwise.
     */
    private void setLikeState(ViewHolder holder, ProfileGallery item) {
        holder.mImageLike.setColorFilter(item.isLiked() ?
                ContextCompat.getColor(mContext, R.color.shopRed) :
                ContextCompat.getColor(mContext, R.color.bg_like_brown));
    }

    /**
     * Loads the profile image of the gallery owner, not of the viewer, through the view's
     * round-image loader with the same authorization header as the photos.
     */
    private void setAvatar(GlideImageView userAva) {
        String url = ConstantURL.SERVER + "/api/users/" + mUserId + "/profile-image";
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                .build());
        userAva.setRoundImage(glideUrl);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Called on a row tap, before the gallery activity is opened.
     */
    public interface GalleryOnItemClickListener {
        void onItemClick();
    }

    /**
     * Looks up each row view once, when the holder is created, so binds only set values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        private TextView mDate, mSource, mTvLike;
        private ImageView mPhoto, mInfo, mImageLike;
        private GlideImageView mUserAva;
        private View mPhotoLikeContener;

        public ViewHolder(View v) {
            super(v);
            mDate = v.findViewById(R.id.tv_date);
            mSource = v.findViewById(R.id.tv_source);
            mPhoto = v.findViewById(R.id.iv_photo);
            mInfo = v.findViewById(R.id.iv_info);
            mUserAva = v.findViewById(R.id.iv_user);
            mTvLike = v.findViewById(R.id.tv_like);
            mPhotoLikeContener = v.findViewById(R.id.photo_like);
            mImageLike = v.findViewById(R.id.image);
        }
    }
}
