/*
 * Binds a list of events to the rows of a RecyclerView. onCreateViewHolder inflates a row whose
 * views ViewHolder finds once, and onBindViewHolder fills it with the event title, attendee count,
 * start and end time, a live or upcoming icon and an image fetched from the server. Row taps go to
 * the EventsOnItemClickListener given at construction.
 */
package de.dravaria.moduls.wanttogo.adapter;

import android.content.Context;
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
import de.dravaria.moduls.events.EventResponse;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.TimeUtil;

import java.util.List;

public class GoEventsAdapter extends RecyclerView.Adapter<GoEventsAdapter.ViewHolder> {

    private Context mContext;
    private List<EventResponse> mItems;
    private EventsOnItemClickListener mEventsOnItemClickListener;

    public GoEventsAdapter(Context mContext, List<EventResponse> mItems, EventsOnItemClickListener eventsOnItemClickListener) {
        this.mContext = mContext;
        // The list is kept as the same object, so getItemCount and binding read whatever the
        // caller's list holds at that moment.
        this.mItems = mItems;
        this.mEventsOnItemClickListener = eventsOnItemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_item_list_club, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final EventResponse itemsEntity = mItems.get(position);
        if (itemsEntity != null) {
            holder.mEventTitle.setText(itemsEntity.getNameEvent());
            int peopleGo = itemsEntity.getPeopleUpcoming();
            holder.mPeopleGo.setText(String.format(mContext.getString(R.string.clubs_adapter_people), peopleGo));
            // Start and end are each formatted by TimeUtil and joined as start | end.
            holder.mTime.setText(String.format("%s | %s",
                    TimeUtil.getDateFromTimestamp(itemsEntity.getStartDate()),
                    TimeUtil.getDateFromTimestamp(itemsEntity.getEndDate())));
            // The listener captures the event bound here, so a recycled row reports the event it
            // was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEventsOnItemClickListener.onItemClick(itemsEntity);
                }
            });
            // Update status.
            if (TimeUtil.isLive(itemsEntity.getStartDate(), itemsEntity.getEndDate())) {
                // TimeUtil.isLive picks between the two icons from the start and end times.
                holder.mEventStatus.setImageResource(R.mipmap.untitled2);
            } else {
                holder.mEventStatus.setImageResource(R.mipmap.uncoming);
            }

            // The image comes from the event's download-image endpoint with an Authorization
            // header of the token type, a space and the access token; the placeholder icon shows
            // until it loads.
            String api = ConstantURL.SERVER + "/api/events/" + itemsEntity.getId() + "/download-image";
            GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                    .addHeader("Authorization",
                            new SettingsHelper(mContext).getTokenType() + " " + new SettingsHelper(mContext).getAccessToken())
                    .build());

            Glide.with(mContext).load(glideUrl).placeholder(R.mipmap.icon_location3x).into(holder.mEventImage);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Finds the row's views once per inflated row so binding needs no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mEventStatus;
        ImageView mEventImage;
        TextView mEventTitle, mPeopleGo, mTime;

        public ViewHolder(View v) {
            super(v);

            mEventStatus = v.findViewById(R.id.gifImage);
            mEventImage = v.findViewById(R.id.imageView7);
            mEventTitle = v.findViewById(R.id.textView9);
            mPeopleGo = v.findViewById(R.id.peopleGo);
            mTime = v.findViewById(R.id.textView6);
        }
    }

    public interface EventsOnItemClickListener {
        void onItemClick(EventResponse response);
    }

}
