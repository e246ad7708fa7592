/*
 * Shows active events as cards with the event name, a "start | end" time range, an attendee line
 * and the event image, fetched with the stored token. A tap passes the bound event to
 * EventsOnItemClickListener. The class is marked @Deprecated.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.profil.model.PartyModel;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.TimeUtil;
import de.dravaria.view.GlideImageView;

import java.util.List;

@Deprecated
public class PartysAdapter extends RecyclerView.Adapter<PartysAdapter.ViewHolder> {

    private List<PartyModel.ActiveEventsBean> mItems;
    private Context mContext;
    public EventsOnItemClickListener mEventsOnItemClickListener;

    public PartysAdapter(Context context, List<PartyModel.ActiveEventsBean> mItems, EventsOnItemClickListener eventsOnItemClickListener) {

        this.mContext = context;
        this.mItems = mItems;

        this.mEventsOnItemClickListener = eventsOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_item_list_club, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PartyModel.ActiveEventsBean itemsEntity = mItems.get(position);
        if (itemsEntity != null) {
            holder.mEventTitle.setText(itemsEntity.getNameEvent());
            // The attendee count is always written as 0, followed by the localized people string.
            holder.mPeopleGo.setText(String.valueOf(0) + " " + mContext.getString(R.string.people));

            // Both ends go through the same date formatter and are joined with " | ".
            holder.mTime.setText(TimeUtil.getDateFromTimestamp(itemsEntity.getStartDate()) + " | " + TimeUtil.getDateFromTimestamp(itemsEntity.getEndDate()));

            // A new SettingsHelper is created on each bind to read the token type and access token
            // for the header.
            SettingsHelper mSettingsHelper = new SettingsHelper(mContext);
            String pathEventImage = ConstantURL.SERVER + "/api/events/" + itemsEntity.getEventId() + "/download-image";
            GlideUrl glideUrlEventImage = new GlideUrl(pathEventImage, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " "
                            + mSettingsHelper.getAccessToken())
                    .build());
            holder.mEventImage.setImageFromUrl(glideUrlEventImage);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured item is passed, so the callback gets the event that this bind
                    // showed.
                    mEventsOnItemClickListener.onItemClick(itemsEntity);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Has no null guard, so mItems must be non-null.
        return mItems.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        GlideImageView mEventImage;
        TextView mEventTitle;
        TextView mTime;
        TextView mPeopleGo;


        public ViewHolder(View v) {
            super(v);
            mEventImage = v.findViewById(R.id.imageView7);
            mEventTitle = v.findViewById(R.id.textView9);
            mPeopleGo = v.findViewById(R.id.peopleGo);
            mTime = v.findViewById(R.id.textView6);
        }
    }


    public interface EventsOnItemClickListener {
        void onItemClick(PartyModel.ActiveEventsBean item);
    }


}
