/*
 * Lists the signed-in user's album images, each with its date, source, like count and like color,
 * plus that user's round avatar. Every image is loaded from the server with the stored token in an
 * Authorization header. A tap marks the row as selected, tells the listener and opens the
 * full-screen viewer at that position. A long press or the info menu hands the position back to
 * GalleryOnItemClickListener. The constructor's list is held directly, so the host must call the
 * notify methods after changing it.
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
import de.dravaria.moduls.photoviewer.utils.HelperOpenActivityGallery;
import de.dravaria.moduls.profil.model.ProfileGallery;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.TimeUtil;
import de.dravaria.view.Dialogs;
import de.dravaria.view.GlideImageView;

import java.util.ArrayList;
import java.util.List;

public class MyGalleryAdapter extends RecyclerView.Adapter<MyGalleryAdapter.ViewHolder> {

    private List<ProfileGallery> mItems;
    private Context mContext;
    private GalleryOnItemClickListener mListener;
    /**
     * Position of the last tapped item, -1 before any tap; the old and the new position are both
     * rebound on each tap.
     */
    private int select = -1;
    SettingsHelper mSettingsHelper;

    public MyGalleryAdapter(Context context, List<ProfileGallery> profileGallery,
                            GalleryOnItemClickListener mListener) {
        this.mSettingsHelper = new SettingsHelper(context);
        this.mContext = context;
        this.mListener = mListener;
        this.mItems = profileGallery;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list__gallery, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Uses List.get directly, so a position outside the list throws IndexOutOfBoundsException.
     */
    public ProfileGallery getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinds the previously selected row before moving the selection, then rebinds
                // the new one, so both redraw.
                notifyItemChanged(select);
                select = position;
                notifyItemChanged(position);
                mListener.onItemClick();

                ArrayList<String> imagesList = new ArrayList<>();
                for (ProfileGallery album : mItems) {
                    imagesList.add(album.getId());
                }

                // Opens the viewer with the whole list and the stored user id, starting at the
                // tapped position.
                showProfileImage(mItems, mSettingsHelper.getId(), position);

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                mListener.onItemLongClick(position);
                return true;
            }
        });
        ProfileGallery profileGallery = mItems.get(position);
        if (profileGallery != null) {
            // Liked images tint the heart with shopRed, all others with bg_like_brown.
            holder.mImageLike.setColorFilter(profileGallery.isLiked() ? ContextCompat.getColor(mContext, R.color.shopRed) : ContextCompat.getColor(mContext, R.color.bg_like_brown));
            // The URL uses the stored user id rather than anything in the item, so only the
            // signed-in user's album is addressed.
            String path = ConstantURL.SERVER + "/api/users/" + mSettingsHelper.getId() + "/album-image/" + profileGallery.getId();
            GlideUrl glidePhoto = new GlideUrl(path, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " "
                            + mSettingsHelper.getAccessToken())
                    .build());
            Glide.with(mContext).load(glidePhoto)
                    .into(holder.mPhoto);
            holder.mDate.setText(TimeUtil.getDateFromTimestamp(profileGallery.getDate()));
            // A source of the text "null" is shown as empty, the same as a real null.
            if (profileGallery.getSource() == null || profileGallery.getSource().equals("null")) {
                holder.mSource.setText("");
            } else {
                holder.mSource.setText(profileGallery.getSource());
            }
            setAvatar(holder.mUserAva);
            if (profileGallery.getLikeCount() != 0) {
                holder.mPhotoLikeContener.setVisibility(View.VISIBLE);
                holder.mTvLike.setText(String.valueOf(profileGallery.getLikeCount()));
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not there
                // are likes.
                holder.mPhotoLikeContener.setVisibility(View.INVISIBLE);
            }
            holder.mInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectionHelper connectionHelper = new ConnectionHelper();
                    // Without a connection the tap does nothing, so no menu appears offline.
                    if (connectionHelper.isInternetConnected(mContext)) {
                        Dialogs.galleryItemsPhotoDialog(mContext, new Dialogs.DialogItemsCallback() {
                            @Override
                            public void onDialogItems(int value) {
                                // Menu index 0 sets this image as avatar, 1 takes the long-press
                                // path, and any other index is ignored.
                                switch (value) {
                                    case 0:
                                        mListener.onSetDefaultAvatar(position);
                                        break;
                                    case 1:
                                        mListener.onItemLongClick(position);
                                        break;
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void showProfileImage(List<ProfileGallery> mItem, String mUserId, int position) {
        // Any exception from opening the viewer is printed and swallowed, so a failed launch
        // leaves the list as it was instead of crashing the tap.
        try {
            HelperOpenActivityGallery helperOpenActivityGallery = new HelperOpenActivityGallery(mContext);
            helperOpenActivityGallery.openGalleryMatchenUser(mItem, mUserId, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the signed-in user's profile image into the given round view; it is the same image for
     * every row.
     */
    private void setAvatar(GlideImageView ivUser) {
        String path = ConstantURL.SERVER + "/api/users/" + mSettingsHelper.getId() + "/profile-image";
        GlideUrl glideUserImage = new GlideUrl(path,
                new LazyHeaders.Builder()
                        .addHeader("Authorization",
                                mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                        .build());
        ivUser.setRoundImage(glideUserImage);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mDate;
        private TextView mSource;
        private ImageView mPhoto;
        private ImageView mInfo;
        private GlideImageView mUserAva;
        private TextView mTvLike;
        private View mPhotoLikeContener;
        private ImageView mImageLike;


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

    /**
     * onItemClick carries no position; only the long-press and set-avatar callbacks receive one.
     */
    public interface GalleryOnItemClickListener {
        void onItemClick();

        void onItemLongClick(int position);

        void onSetDefaultAvatar(int position);
    }
}
