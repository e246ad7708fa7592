/*
 * Builds the chat list rows. The constructor wraps each Friend in a FriendExpandModel, parses it
 * and sorts the rows by send time. onBindViewHolder then fills a row from the model and the
 * Friend, and forwards avatar and row taps to the listener. Filtering is handed to a
 * ContactsFilter that receives the unsorted friend list. updateStatus changes a friend's online
 * flag in place and redraws only the rows that match.
 */
package de.dravaria.moduls.chats.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravaria.R;
import de.dravaria.interfaces.ChatOnItemClickListener;
import de.dravaria.moduls.chats.model.Friend;
import de.dravaria.moduls.chats.model.FriendExpandModel;
import de.dravaria.moduls.chats.utils.ContactsFilter;
import de.dravaria.utils.AvatarHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.FrontTextView;
import de.dravaria.view.GlideImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Chat list rows: one per friend, with the last message preview, the unread badge and the online
 * dot. Rows are ordered by the time of their last message, newest first.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> implements Filterable {

    /**
     * This list is public and setmFriends replaces it with a new instance, so a reference held to
     * the old list will not see later contents. Its indices are the adapter positions.
     */
    public List<FriendExpandModel> mFriends = new ArrayList<>();
    private Context mContext;
    private ChatOnItemClickListener mChatOnItemClickListener;
    private ContactsFilter mContactsFilter;
    /**
     * Read once at construction and passed to every FriendExpandModel that setmFriends builds.
     */
    private String mMyId;

    public ChatAdapter(Context context, ChatOnItemClickListener chatOnItemClickListener, List<Friend> friends) {
        mContext = context;
        mChatOnItemClickListener = chatOnItemClickListener;
        mMyId = new SettingsHelper(context).getId();
        // The filter gets the caller's list in its original order, not the sorted row list.
        mContactsFilter = new ContactsFilter(this, friends);
        // A copy is passed because setmFriends needs an ArrayList, whatever List type the caller
        // supplied.
        setmFriends(new ArrayList<>(friends));
    }

    /**
     * Does not notify; ContactsFilter.publishResults does that.
     */
    public void setmFriends(ArrayList<Friend> friends) {
        // A new list is built, not the old one cleared, so earlier references keep their old rows.
        mFriends = new ArrayList<>();
        for (int i = 0; i < friends.size(); i++) {
            // The index i given to the model is the friend's position before sorting, so it can
            // differ from the row's final adapter position.
            FriendExpandModel model = new FriendExpandModel(mContext, friends.get(i), mMyId, i);
            model.parseAndSet();
            mFriends.add(model);
        }
        // Sorts newest first. Long.compare(rhs, lhs) reverses the order: with send times 100 and
        // 200, the 200 row ends up at position 0. Long.compare also avoids the overflow that
        // subtracting two longs could cause. Collections.sort is stable, so rows with equal times
        // keep their input order.
        Collections.sort(mFriends, new Comparator<FriendExpandModel>() {
            @Override
            public int compare(FriendExpandModel lhs, FriendExpandModel rhs) {
                return Long.compare(rhs.getSendTime(), lhs.getSendTime());
            }
        });
    }

    /**
     * Sets the online state sent with "friend_status_action" on the row of that friend.
     */
    public void updateStatus(Intent intent) {
        // The loop does not stop at the first match, so every row with the same friend id is
        // updated and redrawn.
        for (int i = 0; i < mFriends.size(); i++) {
            Friend friend = mFriends.get(i).getFriend();
            // If the id extra is missing it is null, equals returns false and no row changes.
            if (friend.getId().equals(intent.getStringExtra("user_id_friend_status"))) {
                // Boolean.valueOf(String) is true only for "true", in any letter case. A missing
                // or other value sets the friend offline, which shows the red dot.
                friend.getUserDetail().setStatus(Boolean.valueOf(intent.getStringExtra("status_friend_status")));
                // Redraws only this row, not the whole list.
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return mContactsFilter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contacts_item_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FriendExpandModel model = mFriends.get(position);
        final Friend friend = model.getFriend();
        holder.name.setText(friend.getUserDetail().getFirstName());
        holder.title.setText(model.getTitle());
        holder.messagesNoReaded.setText(model.getMessagesNoReaded());
        holder.messagesNoReaded.setVisibility(model.getVisibility());
        // The dot reflects the status that updateStatus may have changed since the list was built.
        holder.status.setImageResource(friend.getUserDetail().isStatus() ? R.drawable.circle_green : R.drawable.circle_red);
        AvatarHelper.setFriendImage(friend.getId(), holder.mPhoto);
        // New listeners are attached on every bind so that a recycled view captures the friend now
        // shown, not the one it showed before.
        holder.mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatOnItemClickListener.onItemAvatar(friend.getId());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatOnItemClickListener.onItemClick(friend);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    /**
     * Looks the row's views up once when the holder is created, so binding does no findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        GlideImageView mPhoto;
        FrontTextView name;
        FrontTextView messagesNoReaded;
        ImageView status;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            mPhoto = v.findViewById(R.id.imagePhoto);
            name = v.findViewById(R.id.name);
            messagesNoReaded = v.findViewById(R.id.messagesNoReaded);
            status = v.findViewById(R.id.status);
        }
    }
}
