/*
 * Lists users in a RecyclerView, each row showing a full name and a round avatar fetched from the
 * server with the stored access token, and passes row and avatar taps to a
 * BlackOnItemClickListener. The constructor sorts the given list in place by first name and then
 * hands it to a BlockUserFilter, which keeps its own copy as the source for searches. When a
 * search publishes, the filter swaps the shown list through setFriends and calls
 * notifyDataSetChanged, so getItems and getItemCount always reflect the latest result. reset()
 * builds a new filter from whatever list the adapter holds at that moment.
 */
package de.dravaria.moduls.settings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.settings.utils.BlockUserFilter;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.FrontTextView;
import de.dravaria.view.GlideImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BlockUsersAdapter extends RecyclerView.Adapter<BlockUsersAdapter.ViewHolder> implements Filterable {

    private String TAG = getClass().getName();

    private SettingsHelper mSettingsHelper;

    private BlackOnItemClickListener mBlackOnItemClickListener;

    private BlockUserFilter mContactsFilter;

    private List<ResponseUserInfo> mFriends;

    public BlockUsersAdapter(Context context, BlackOnItemClickListener blackOnItemClickListener, List<ResponseUserInfo> friends){
        this.mBlackOnItemClickListener = blackOnItemClickListener;
        this.mFriends = friends;
        try {
            // The sort is case-sensitive String order, so "Zoe" comes before "anna" because 'Z'
            // (90) is less than 'a' (97). Any exception thrown while sorting, such as from a user
            // with no detail or first name, is swallowed, so construction still goes on.
            Collections.sort(mFriends, new Comparator<ResponseUserInfo>() {
                @Override
                public int compare(ResponseUserInfo lhs, ResponseUserInfo rhs) {
                    return lhs.getUserDetail().getFirstName().compareTo(rhs.getUserDetail().getFirstName());

                }
            });
        }catch (Exception e){

        }
        this.mSettingsHelper = new SettingsHelper(context);

        // Built after sorting, so the filter's source copy keeps the sorted order.
        mContactsFilter = new BlockUserFilter(this, getItems());

    }

    /**
     * The new filter copies the list held now, so later searches run over that list and not over
     * the one given to the constructor.
     */
    public void reset() {

        mContactsFilter = new BlockUserFilter(this, getItems());

        notifyDataSetChanged();
    }

    /**
     * Does not notify; the caller is expected to call notifyDataSetChanged afterwards, as
     * BlockUserFilter does.
     */
    public void setFriends(List<ResponseUserInfo> friends) {
        this.mFriends = friends;
    }

    public List<ResponseUserInfo> getItems() {
        return mFriends;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contacts_item_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BlockUsersAdapter.ViewHolder holder, int position) {
        final ResponseUserInfo friend = mFriends.get(position);
        // The row layout has title, unread-count and status views that this list does not use: the
        // title is removed from the layout, while the other two stay invisible but keep their
        // space.
        holder.title.setVisibility(View.GONE);
        holder.messagesNoReaded.setVisibility(View.INVISIBLE);
        holder.status.setVisibility(View.INVISIBLE);

        // Joins first and last name with one space, e.g. "Anna Berg".
        holder.frontTextView.setText(String.format("%s %s",
                friend.getUserDetail().getFirstName(),
                friend.getUserDetail().getLastName()));

        holder.mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBlackOnItemClickListener.onItemAvatar(friend.getId());
            }
        });
        getProfileImage(friend.getId(), holder.mPhoto);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows any change made after binding;
                // it can be RecyclerView.NO_POSITION (-1) while a layout update is pending.
                mBlackOnItemClickListener.onItemClick(friend, holder.getAdapterPosition());
            }
        });
    }

    private void getProfileImage(String friendId, GlideImageView image) {

        Log.d(TAG, String.format("friendId: %s", friendId));

        // The URL is ConstantURL.SERVER + "/api/users/<id>/profile-image", and the Authorization
        // header is the stored token type and access token joined by one space.
        GlideUrl glideUrl = new GlideUrl(ConstantURL.SERVER + "/api/users/"
                + friendId + "/profile-image",
                new LazyHeaders.Builder()
                        .addHeader("Authorization", mSettingsHelper.getTokenType()
                                + " " + mSettingsHelper.getAccessToken())
                        .build());

        image.setRoundImage(glideUrl);
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        GlideImageView mPhoto;
        FrontTextView frontTextView;
        FrontTextView messagesNoReaded;
        ImageView status;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            mPhoto = v.findViewById(R.id.imagePhoto);
            frontTextView = v.findViewById(R.id.name);
            messagesNoReaded = v.findViewById(R.id.messagesNoReaded);
            status = v.findViewById(R.id.status);
        }
    }

    @Override
    public Filter getFilter() {
        // reset() replaces this object, so a caller holding an older Filter keeps searching the
        // old source list.
        return mContactsFilter;
    }

    public interface BlackOnItemClickListener {
        void onItemClick(ResponseUserInfo friend, int position);

        void onItemAvatar(String userId);
    }
}
