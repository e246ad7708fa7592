/*
 * Lists one place's events inside a club row, active events first and then upcoming ones, in the
 * order the lists hold them. Each event row loads its image from the server with the stored token,
 * marks the event live or coming by its start and end time, shows title, attendee count and time
 * span, and reports taps together with the owning place.
 */
package de.dravaria.moduls.clubs.adapters;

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
import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {
    private Context mContext;
    private EventsOnItemClickListener mEventsOnItemClickListener;
    private List<NearbyResponse.EventsBean> mItems;
    private SettingsHelper mSettingsHelper;
    private NearbyResponse mPlacesResponse;
    /**
     * The events are copied into a new list when the adapter is built, so later changes to the
     * place's lists do not reach it; a null list is skipped.
     */
    public EventsAdapter(Context context, List<NearbyResponse.EventsBean> activeEvents, List<NearbyResponse.EventsBean> eventsUpcoming, EventsOnItemClickListener eventsOnItemClickListener, NearbyResponse placesResponse) {
        mPlacesResponse = placesResponse;
        mContext = context;
        mEventsOnItemClickListener = eventsOnItemClickListener;
        mItems = new ArrayList<>();
        mSettingsHelper = new SettingsHelper(context);
        if(activeEvents != null) {
            this.mItems.addAll(activeEvents);
        }
        if(eventsUpcoming != null) {
            this.mItems.addAll(eventsUpcoming);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_item_list_club, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry leaves the recycled holder exactly as it was, including its old click
        // listener.
        final NearbyResponse.EventsBean itemsEntity = mItems.get(position);
        if(itemsEntity != null) {
            String api = ConstantURL.SERVER + "/api/events/" + itemsEntity.getEventId() + "/download-image";
            GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                    .build());
            Glide.with(mContext).load(glideUrl).error(R.mipmap.icon_location3x).into(holder.mEventImage);
            // TimeUtil.isLive decides from the start and end timestamps, not from the event's own
            // isLive flag.
            if(TimeUtil.isLive(itemsEntity.getStartDate(), itemsEntity.getEndDate())) {
                holder.mEventStatus.setImageResource(R.mipmap.untitled2);
            } else {
                holder.mEventStatus.setImageResource(R.mipmap.uncoming);
            }
            holder.mEventTitle.setText(itemsEntity.getNameEvent());
            int peopleGo = itemsEntity.getPeopleUpcoming();
            holder.mPeopleGo.setText(String.format( mContext.getString( R.string.clubs_adapter_people), peopleGo));
            // Start and end are formatted separately and joined as start | end.
            holder.mTime.setText(TimeUtil.getDateFromTimestamp(itemsEntity.getStartDate()) + " | " + TimeUtil.getDateFromTimestamp(itemsEntity.getEndDate()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check and gets the owning place along
                    // with the event.
                    mEventsOnItemClickListener.onItemClick(itemsEntity, mPlacesResponse);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface EventsOnItemClickListener {
        void onItemClick(NearbyResponse.EventsBean event, NearbyResponse placesResponse);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mEventStatus;
        ImageView mEventImage;
        TextView mEventTitle;
        TextView mPeopleGo;
        TextView mTime;
        public ViewHolder(View v) {
            super(v);
            mEventStatus = v.findViewById(R.id.gifImage);
            mEventImage = v.findViewById(R.id.imageView7);
            mEventTitle = v.findViewById(R.id.textView9);
            mPeopleGo = v.findViewById(R.id.peopleGo);
            mTime = v.findViewById(R.id.textView6);
        }
    }
}
