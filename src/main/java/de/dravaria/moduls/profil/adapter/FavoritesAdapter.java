/*
 * Shows favorite places as cards, each with a title, a formatted count of upcoming people, a star
 * icon and a background image. The image is loaded from the server with an Authorization header
 * built from the saved token. Tapping a card moves select and redraws the old and new rows. No
 * listener is called.
 */
package de.dravaria.moduls.profil.adapter;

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
import de.dravaria.moduls.clubs.adapters.EventsAdapter;
import de.dravaria.moduls.profil.model.PartyModel;
import de.dravaria.utils.SettingsHelper;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    private Context mContext;
    private List<PartyModel> mItems;
    /**
     * Last tapped position, -1 before any tap; bind never reads it, so the notify calls only
     * trigger rebinds.
     */
    private int select = -1;
    private SettingsHelper mSettingsHelper;


    /**
     * Builds a SettingsHelper from the context so each image request can read the token type and
     * access token.
     */
    public FavoritesAdapter(Context context, List<PartyModel> list, EventsAdapter.EventsOnItemClickListener eventsOnItemClickListener) {
        mContext = context;
        mItems = list;
        mSettingsHelper = new SettingsHelper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list__favorite_club, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PartyModel partyModel = mItems.get(position);
        // For a null model nothing is set, so a recycled holder keeps its old text, image and
        // click listener.
        if (partyModel != null) {
            // The same filled star is set for every row.
            holder.mStar.setImageResource(R.mipmap.icon_star3x);

            holder.mTitle.setText(partyModel.getName());
            // The string resource supplies the format pattern and getPeopleUpcoming() fills it.
            holder.mPeopleGo.setText(String.format(mContext.getString(R.string.clubs_adapter_people), partyModel.getPeopleUpcoming()));

            // The image is addressed by the location id, not the party: location L3 gives SERVER +
            // "/api/places/L3/image". bkg_club3x shows while it loads.
            String api = ConstantURL.SERVER + "/api/places/" + partyModel.getLocationId() + "/image";
            GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                    .build());
            Glide.with(mContext).load(glideUrl)
                    .placeholder(R.mipmap.bkg_club3x).into(holder.mBackgroundItemClub);

            // Set inside the null check, so only rows with a model get a fresh listener on rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the old selected row, then the tapped one.
                    notifyItemChanged(select);
                    select = position;
                    notifyItemChanged(position);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holds the four views looked up once from item_list__favorite_club, so later binds avoid
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mStar;
        private TextView mPeopleGo;
        private TextView mTitle;
        private ImageView mBackgroundItemClub;

        public ViewHolder(View v) {
            super(v);

            mStar = v.findViewById(R.id.startLocation);
            mPeopleGo = v.findViewById(R.id.peopleGo);
            mTitle = v.findViewById(R.id.nameEvent);
            mBackgroundItemClub = v.findViewById(R.id.backgroundItemClub);

        }
    }
}
