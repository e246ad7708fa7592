/*
 * Shows a horizontal row of round profile pictures for a list of people and marks each one with
 * the current user's meet state for a checked-in event. Binding loads the avatar through an
 * authorized image request. It then reads locally stored MeetMeUser and MeetUser records, keyed by
 * person, event and the signed-in user's id, to toggle a badge and tint an overlay. A tap is
 * forwarded to the click listener only while no MeetUser record exists, and this is checked again
 * at tap time. Without an event id every lookup is skipped, so no badge or overlay shows and every
 * tap is forwarded.
 */
package de.dravaria.moduls.clubs.InfoClub;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.clubs.model.People;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.meet.model.MeetMeUser;
import de.dravaria.moduls.meet.model.MeetUser;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.GlideImageView;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FriendsGalleryHorizontalAdapter extends RecyclerView.Adapter<FriendsGalleryHorizontalAdapter.ViewHolder> {
    private String TAG = getClass().getName();
    private Context mContext;
    private SettingsHelper mSettingsHelper;
    /**
     * Null when the adapter is built with the three-argument constructor; both lookup helpers then
     * return null.
     */
    private String mCheckInEventId = null;
    private ResponseUserInfo mUserInfo = null;
    private List<People> mItems;
    private MeetsOnItemClickListener mClickListener;

    /**
     * The fragment is stored as a MeetsOnItemClickListener, so it must implement that interface;
     * the list is kept by reference, not copied.
     */
    public FriendsGalleryHorizontalAdapter(Context context, String checkInEventId, ResponseUserInfo userInfo, List<People> itemsCheckInUsers, LiveEventFragment listener) {
        this.mItems = itemsCheckInUsers;
        this.mCheckInEventId = checkInEventId;
        this.mUserInfo = userInfo;
        this.mContext = context;
        this.mClickListener = listener;
        mSettingsHelper = new SettingsHelper(mContext);
    }

    /**
     * Leaves mCheckInEventId and mUserInfo null, which turns off every meet lookup for this
     * adapter.
     */
    FriendsGalleryHorizontalAdapter(Context context, List<People> itemsCheckInUsers, LiveEventFragment listener) {
        this.mItems = itemsCheckInUsers;
        this.mContext = context;
        this.mClickListener = listener;
        mSettingsHelper = new SettingsHelper(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery_info_event, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Null entries are allowed; their rows are left untouched, so a recycled holder keeps what
        // it showed before.
        final People people = mItems.get(position);

        Log.d(TAG, String.valueOf(people));
        if(people != null) {
            imageLoadImage(people.getId(), holder.mAvatar);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The meet record is looked up when the tap happens rather than at bind time,
                    // so a meet stored after binding already blocks the callback.
                    if (mClickListener != null) {
                        if (isUserMeeted(people.getId(), mCheckInEventId) == null)
                            mClickListener.onItemClick(people.getId());
                    }
                }
            });

            // The badge shows whenever a matching MeetMeUser record exists for this person, this
            // event and the current user.
            if (isUserMeetMe(people.getId(), mCheckInEventId) != null) {
                holder.mMeetMe.setVisibility(View.VISIBLE);
            } else {
                holder.mMeetMe.setVisibility(View.GONE);
            }

            MeetUser meetUser = isUserMeeted(people.getId(), mCheckInEventId);
            if (meetUser != null) {
                // Only the two known types pick a circle drawable; any other type leaves the
                // overlay background as it was.
                switch (meetUser.getType()) {
                    case "MEET":
                        holder.mAvaOverlay.setBackgroundResource(R.drawable.circle_ava_meet);
                        break;
                    case "MEGA_MEET":
                        holder.mAvaOverlay.setBackgroundResource(R.drawable.circle_ava_mega_meet);
                        break;
                }
            } else {
                // Clearing the background matters because holders are reused and may still carry a
                // ring from an earlier row.
                holder.mAvaOverlay.setBackground(null);
            }

        }

    }

    /**
     * Returns the first MeetUser stored for this person, event and current user id, or null when
     * either id is null or nothing matches; callers test the result for null.
     */
    private MeetUser isUserMeeted(String userId, String checkInEventId) {
        MeetUser returnObject = null;
        if(userId != null && checkInEventId != null) {
            List<MeetUser> meetUsers = MeetUser.find(MeetUser.class, "user_id = ? and event_id = ? and current_user_id = ?", userId, checkInEventId, mSettingsHelper.getId());
            if (!meetUsers.isEmpty()) {
                returnObject = meetUsers.get(0);
            }
        }
        return returnObject;
    }

    /**
     * Uses the same query and null rules as isUserMeeted, but against the MeetMeUser records.
     */
    private MeetMeUser isUserMeetMe(String userId, String checkInEventId) {
        MeetMeUser returnObject = null;
        if(userId != null && checkInEventId != null) {
            List<MeetMeUser> meetMeUsers = MeetMeUser.find(MeetMeUser.class,
                    "user_id = ? and event_id = ? and current_user_id = ?", userId, checkInEventId, mSettingsHelper.getId());
            if (!meetMeUsers.isEmpty()) {
                returnObject = meetMeUsers.get(0);
            }
        }
        return returnObject;
    }

    private void imageLoadImage(String friendId, GlideImageView image) {

        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
        // The header joins the token type and the access token with one space, both read from
        // settings on every bind.
        headersBuilder.addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken());
        // Builds SERVER + "/api/users/" + id + "/profile-image"; a null id puts the literal text
        // "null" into the path.
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/" + friendId + "/profile-image", headersBuilder.build());

        // Glide ties the request to mContext and crops the bitmap to a circle before setting it
        // into the view.
        Glide.with(mContext).load(glideUrl).bitmapTransform(new CropCircleTransformation(mContext)).into(image);


    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        GlideImageView mAvatar;
        ImageView mMeetMe;
        View mAvaOverlay;
        public ViewHolder(View v) {
            super(v);
            mMeetMe = v.findViewById(R.id.meet_me);
            mAvatar = v.findViewById(R.id.iv_ava);
            mAvaOverlay = v.findViewById(R.id.ava_overlay);
        }
    }

    public interface MeetsOnItemClickListener {
        void onItemClick(String fid);
    }
}
