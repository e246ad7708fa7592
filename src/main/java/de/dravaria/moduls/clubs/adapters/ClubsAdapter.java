/*
 * Binds a list of NearbyResponse places to club rows in a RecyclerView. Each row shows the place
 * image, name, a favorite star, several counters and a nested RecyclerView that an EventsAdapter
 * fills with the place's active and upcoming events. onBindViewHolder does all the work: it resets
 * the row, wires the star to add or remove dialogs that call ApiHelper and then the
 * ListenerClickOpenInfoFag callback, and takes the first event to fill the counters. A row tap
 * either toggles the nested list, with the expanded flag stored on the NearbyResponse itself, or
 * hands a larger event set to the listener. The isFavo flag marks a favorites-only list, where
 * unfavoriting drops the row.
 */
package de.dravaria.moduls.clubs.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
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
import de.dravaria.moduls.clubs.utils.DataUtils;
import de.dravaria.moduls.favolocations.utils.ApiHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.Dialogs;
import de.dravaria.view.FrontTextView;
import de.dravaria.view.GlideImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ClubsAdapter extends RecyclerView.Adapter<ClubsAdapter.ViewHolder> {
    public String TAG = getClass().getName();
    /**
     * Backing list, held by reference rather than copied; unfavoriting in favorites mode removes
     * entries from it directly, so the caller's list shrinks too.
     */
    private List<NearbyResponse> mClubs;
    private Context mContext;
    private EventsAdapter.EventsOnItemClickListener mEventsOnItemClickListener;
    private SettingsHelper mSettingsHelper;
    /**
     * Receives the info-icon tap, the show-all-events request and the notice that a favorite
     * changed; the info and show-all calls are null-checked, updateStateFavo is not.
     */
    private ListenerClickOpenInfoFag mListenerClickOpenInfoFag;
    /**
     * The outer list's layout manager, used to scroll an expanded row near the top.
     */
    private LinearLayoutManager mLayoutManager;
    public ClubsAdapter(LinearLayoutManager layoutManager, Context context, EventsAdapter.EventsOnItemClickListener eventsOnItemClickListener, ListenerClickOpenInfoFag listenerClickOpenInfoFag, List<NearbyResponse>clubs) {
        mContext = context;
        mClubs = clubs;
        mEventsOnItemClickListener = eventsOnItemClickListener;
        mSettingsHelper = new SettingsHelper(context);
        mListenerClickOpenInfoFag = listenerClickOpenInfoFag;
        mLayoutManager = layoutManager;
    }

    /**
     * When true, the adapter shows a favorites list: removing a favorite also removes the row, and
     * rows without a live event get a reduced layout.
     */
    private boolean isFavo = false;

    /**
     * Same as the first constructor but also sets isFavo; the first constructor leaves it false.
     */
    public ClubsAdapter(LinearLayoutManager layoutManager, Context context, EventsAdapter.EventsOnItemClickListener eventsOnItemClickListener, ListenerClickOpenInfoFag listenerClickOpenInfoFag, List<NearbyResponse>clubs, boolean isFavo) {
        mContext = context;
        mClubs = clubs;
        mEventsOnItemClickListener = eventsOnItemClickListener;
        mSettingsHelper = new SettingsHelper(context);
        mListenerClickOpenInfoFag = listenerClickOpenInfoFag;
        mLayoutManager = layoutManager;
        this.isFavo = isFavo;
    }

    @Override
    public boolean onFailedToRecycleView(ViewHolder holder) {
        // Only delegates to the default behaviour.
        return super.onFailedToRecycleView(holder);
    }

    private boolean isFavorite() {
        return this.isFavo;
    }

    @Override
    public ClubsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_club_new, parent, false);
        return new ClubsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The model is looked up by the holder's current adapter position rather than the position
        // argument; the click handlers below read the position again at click time, so they follow
        // later inserts and removals.
        final NearbyResponse placesResponse = mClubs.get(holder.getAdapterPosition());
        // Counter texts are cleared first because holders are recycled and would otherwise show
        // the previous place's values until they are rewritten below.
        holder.eventsCounts.setText("");
        holder.mPeopleGo.setText("");
        holder.mWantGo.setText("");
        holder.mMeetsCount.setText("");
        holder.mFavorite.setText("");
        holder.mEventIconInfo.setImageFromRes(R.mipmap.get_event_button);
        // The info icon is rebound on every bind and only forwards to the listener, with no place
        // data passed.
        holder.mEventIconInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListenerClickOpenInfoFag != null) {
                    mListenerClickOpenInfoFag.openFagClubItem();
                }
            }
        });
        if (placesResponse != null) {
            if(placesResponse.isFavorite()) {
                holder.mStar.setImageResource(R.mipmap.icon_star3x);
            } else {
                holder.mStar.setImageResource(R.mipmap.icon_star_empty3x);
            }
            // Every bind collapses the nested event list and clears the model's expanded flag, so
            // a rebind (for example after notifyItemChanged) closes an expanded row.
            holder.mRecyclerView.setVisibility(View.GONE);
            placesResponse.setVisible(false);
            holder.mStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The favorite state is read when the star is tapped, not when the row is
                    // bound, so it picks the add or the remove dialog according to the model at
                    // that moment.
                    if(!placesResponse.isFavorite()) {
                        Dialogs.addFavolocationDialog(mContext, new Dialogs.DialogCallback() {
                            @Override
                            public void onPositiveButton() {
                                try {
                                    // The model is only updated after the ApiHelper call returns
                                    // without throwing; any exception is printed and the star
                                    // stays unchanged.
                                    new ApiHelper(mContext).addToFavo(placesResponse.getLocationId());
                                    placesResponse.setFavorite(true);
                                    notifyItemChanged(holder.getAdapterPosition());
                                    mListenerClickOpenInfoFag.updateStateFavo();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onNegativeButton() {

                            }
                        });
                    } else {
                        Dialogs.deleteFavolocationDialog(mContext, new Dialogs.DialogCallback() {
                            @Override
                            public void onPositiveButton() {
                                try {
                                    new ApiHelper(mContext).removeFavo(placesResponse.getLocationId());
                                    placesResponse.setFavorite(false);
                                    if(isFavorite()) {
                                        // In favorites mode the unfavorited place leaves the list,
                                        // so the full notifyDataSetChanged below is needed rather
                                        // than a single item change.
                                        mClubs.remove(holder.getAdapterPosition());
                                    }
                                    mListenerClickOpenInfoFag.updateStateFavo();
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNegativeButton() {

                            }
                        });

                    }
                }
            });

            // The place image is fetched from the server with an Authorization header built as the
            // token type, one space, then the access token; Glide falls back to the default club
            // background on error.
            String api = ConstantURL.SERVER + "/api/places/" + placesResponse.getLocationId() + "/image";
            GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                    .build());
            Glide.with(mContext).load(glideUrl)
                    .error(R.mipmap.bkg_club3x)
                    .into( holder.mBackgroundItemClub);
            holder.mNameClub.setText(placesResponse.getName());
            // Active and upcoming events are merged only to test whether any of them is live;
            // isLive is true as soon as one event reports isLive().
            List<NearbyResponse.EventsBean> beans = new ArrayList<>();
            if(placesResponse.getActiveEvents() != null) {
                beans.addAll(placesResponse.getActiveEvents());
            }
            if(placesResponse.getEventsUpcoming() != null) {
                beans.addAll(placesResponse.getEventsUpcoming());
            }
            final List<Boolean> booleans = new ArrayList<>();
            for(NearbyResponse.EventsBean b : beans) {
                booleans.add(b.isLive());
            }
            Boolean isLive = booleans.contains(true);
            // The counter container and status image are only updated when getOpenState() is
            // non-null; otherwise both keep whatever the recycled holder last showed.
            if (placesResponse.getOpenState() != null) {
                if (!isLive) {
                    holder.mContainerCounter.setVisibility(View.INVISIBLE);
                    holder.mStatus.setImageResource(R.mipmap.close);
                } else {
                    holder.mContainerCounter.setVisibility(View.VISIBLE);
                    holder.mStatus.setImageResource(R.mipmap.untitled2);
                }
            }

            // The first event is the head of the active list if it has entries, otherwise the head
            // of the upcoming list; with neither, the row takes the no-events branch below.
            NearbyResponse.EventsBean firstEvent = null;
            if(placesResponse.getActiveEvents() != null && !placesResponse.getActiveEvents().isEmpty()) {
                firstEvent = placesResponse.getActiveEvents().get(0);
            } else if(placesResponse.getEventsUpcoming() != null && !placesResponse.getEventsUpcoming().isEmpty()) {
                firstEvent = placesResponse.getEventsUpcoming().get(0);
            }
            int peopleGo = 0;
            int friendsGo = 0;
            int events = 0;

            holder.mEventIconInfo.setVisibility(View.VISIBLE);


            if(firstEvent != null) {
                // These values replace the zero defaults and feed the people and meets texts
                // written after this block.
                peopleGo =  firstEvent.getPeopleUpcoming();
                friendsGo =  firstEvent.getFriendsUpcoming();


                holder.mPeopleGo.setText(String.format(mContext.getString(R.string.clubs_adapter_people), firstEvent.getPeopleUpcoming()));
                // mFriendsInEvent gets the check-in user count and mInterestSinglesInEvent the
                // check-in friend count of that first event.
                holder.mFriendsInEvent.setText(String.valueOf(firstEvent.getCheckInUsers().size()));
                holder.mInterestSinglesInEvent.setText(String.valueOf(firstEvent.getCheckInFriends().size()));

                String apiEventImage = ConstantURL.SERVER + "/api/events/" + firstEvent.getEventId() + "/download-image";
                GlideUrl glideUrlEvent = new GlideUrl(apiEventImage, new LazyHeaders.Builder()
                        .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken()).build());
                holder.mClubIcon.setImageFromUrl(glideUrlEvent, R.mipmap.icon_location3x);

                if (placesResponse.getEventsUpcoming() != null) {
                    // Sorts the model's upcoming list in place by start date, ascending.
                    // firstEvent was taken before this sort, so on the first bind it is the
                    // unsorted head; later binds see the sorted order.
                    Collections.sort(placesResponse.getEventsUpcoming(), new Comparator<NearbyResponse.EventsBean>() {
                        @Override
                        public int compare(NearbyResponse.EventsBean o1, NearbyResponse.EventsBean o2) {
                            Date date1 = new Date(o1.getStartDate());
                            Date date2 = new Date(o2.getStartDate());
                            return date1.compareTo(date2);
                        }
                    });
                }
                List<NearbyResponse.EventsBean> mItems = new ArrayList<>();
                if (placesResponse.getActiveEvents() != null) {
                    mItems.addAll(placesResponse.getActiveEvents());
                }
                if (placesResponse.getEventsUpcoming() != null) {
                    mItems.addAll(placesResponse.getEventsUpcoming());
                }
                // events is the total of both lists, e.g. 2 active plus 3 upcoming gives 5, and it
                // is also the number shown in eventsCounts.
                events = mItems.size();
                // A new EventsAdapter is created on each bind, with the same lists and the same
                // click listener.
                holder.mRecyclerView.setAdapter(new EventsAdapter(mContext, placesResponse.getActiveEvents(), placesResponse.getEventsUpcoming(), mEventsOnItemClickListener, placesResponse));

                holder.eventsCounts.setVisibility(View.VISIBLE);
                holder.mPeopleGo.setVisibility(View.VISIBLE);
                holder.mWantGo.setVisibility(View.VISIBLE);
                holder.mMeetsCount.setVisibility(View.VISIBLE);
                holder.mFavorite.setVisibility(View.VISIBLE);


                if(events == 0) {
                    holder.mBackgroundItemClub.setOnClickListener(null);
                    holder.mEventIconInfo.setVisibility(View.VISIBLE);
                } else {
                    // When the place has events, the info icon is hidden and the row background
                    // becomes the tap target.
                    holder.mEventIconInfo.setVisibility(View.GONE);

                    holder.mBackgroundItemClub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an expanded row collapses it. Tapping a collapsed row expands it
                        // inline when DataUtils.getEventsSize gives at most 10, and scrolls it to
                        // 20 px below the top. A larger count (11 or more) goes to onShowAllEvents
                        // instead.
                        if (mClubs.get(holder.getAdapterPosition()).isVisible()) {
                            holder.mRecyclerView.setVisibility(View.GONE);
                            mClubs.get(holder.getAdapterPosition()).setVisible(false);

                        } else if (DataUtils.getEventsSize(mClubs.get(holder.getAdapterPosition()).getEventsUpcoming(),
                                mClubs.get(holder.getAdapterPosition()).getActiveEvents()) <= 10) {
                            holder.mRecyclerView.setVisibility(View.VISIBLE);
                            mClubs.get(holder.getAdapterPosition()).setVisible(true);
                            mLayoutManager.scrollToPositionWithOffset(holder.getAdapterPosition(), 20);
                        } else {
                            if (mListenerClickOpenInfoFag != null) {
                                mListenerClickOpenInfoFag.onShowAllEvents(mClubs.get(holder.getAdapterPosition()).getEventsUpcoming(), mClubs.get(holder.getAdapterPosition()).getActiveEvents(), mClubs.get(holder.getAdapterPosition()));
                            }
                        }
                    }
                });
            }
            } else {
                // No events: the nested adapter, row click, event image and check-in counters are
                // cleared so a recycled holder does not keep another club's events.
                holder.mRecyclerView.setAdapter(null);
                holder.mBackgroundItemClub.setOnClickListener(null);
                Glide.clear(holder.mClubIcon);
                holder.mFriendsInEvent.setText("");
                holder.mInterestSinglesInEvent.setText("");
            }
            // Runs for both branches; without events peopleGo and friendsGo stay 0, so the texts
            // show zero counts.
            holder.mPeopleGo.setText(String.format(mContext.getString(R.string.clubs_adapter_people), peopleGo));

            holder.mMeetsCount.setText(String.format(mContext.getString(R.string.meets), friendsGo));

            holder.mFavorite.setText(String.format(mContext.getString(R.string.club_list_item_title_favorits), placesResponse.getFavoriteCount()));
            holder.mWantGo.setText(R.string.may_go);
            holder.eventsCounts.setText(String.format( mContext.getString(R.string.club_list_item_title_events), events));


            // In favorites mode a place with no live event hides its counters, sets both check-in
            // texts to 0 and loads the place image, not an event image, into the club icon.
            if(isFavo && !isLive) {
                holder.mMeetsCount.setVisibility(View.INVISIBLE);
                holder.mFavorite.setVisibility(View.INVISIBLE);
                holder.mPeopleGo.setVisibility(View.INVISIBLE);
                holder.mWantGo.setVisibility(View.INVISIBLE);
                holder.mInterestSinglesInEvent.setText(String.valueOf(0));
                holder.mFriendsInEvent.setText(String.valueOf(0));
                Glide.with(mContext).load(glideUrl).placeholder(R.mipmap.icon_location3x).centerCrop().into(holder.mClubIcon);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so rows removed in favorites mode disappear once
        // notifyDataSetChanged runs.
        return mClubs.size();
    }

    /**
     * Holds the row's views, looked up once per inflated item_list_club_new layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private GlideImageView mClubIcon;
        private TextView mPeopleGo;
        private TextView mFavorite;
        private ImageView mBackgroundItemClub;
        private ImageView mStar;
        private FrontTextView mNameClub;
        private TextView eventsCounts;
        private TextView mWantGo;
        private RecyclerView mRecyclerView;
        private FrontTextView mInterestSinglesInEvent;
        private FrontTextView mFriendsInEvent;
        private TextView mMeetsCount;
        private View mContainerCounter;
        private GifImageView mStatus;
        private GlideImageView mEventIconInfo;

        public ViewHolder(View v) {
            super(v);
            mStatus = v.findViewById(R.id.gifImage);
            mClubIcon = v.findViewById(R.id.mClubIcon);
            eventsCounts = v.findViewById(R.id.textView6);
            mStar = v.findViewById(R.id.startLocation);
            mRecyclerView = v.findViewById(R.id.list_items);
            mNameClub = v.findViewById(R.id.nameEvent);
            mPeopleGo = v.findViewById(R.id.peopleGo);
            mContainerCounter = v.findViewById(R.id.relativeLayout3);
            mFavorite = v.findViewById(R.id.favorite);
            mMeetsCount = v.findViewById(R.id.meets_count);
            mWantGo = v.findViewById(R.id.textView4);
            mFriendsInEvent = v.findViewById(R.id.peopleUpcoming);
            mInterestSinglesInEvent = v.findViewById(R.id.friendsUpcoming);
            mBackgroundItemClub = v.findViewById(R.id.backgroundItemClub);

            // Each nested list gets its own vertical LinearLayoutManager when the holder is
            // created; the adapter is swapped on every bind.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));

            mEventIconInfo = v.findViewById(R.id.event_icon_info);
        }
    }

    /**
     * Callbacks from rows to the hosting screen: info icon taps, showing more than 10 events, and
     * refreshing after a favorite is added or removed.
     */
    public interface ListenerClickOpenInfoFag {
         void openFagClubItem();
         void onShowAllEvents(List<NearbyResponse.EventsBean> upcoming, List<NearbyResponse.EventsBean> activeEvents, NearbyResponse response);
         void updateStateFavo();
    }
}
