/*
 * Shows album photos as a RecyclerView grid, one square image per ProfileGallery entry. Each image
 * is fetched from the server with the saved token sent in an Authorization header. Tapping a row
 * stores it in select, asks the RecyclerView to redraw the old and new rows, and passes the
 * position to the AlbumOnItemClickListener given to the constructor.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.profil.model.ProfileGallery;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.SquareImageView;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private Context mContext;
    private List<ProfileGallery> mData;
    /**
     * Position of the last tapped row, or -1 before any tap; onBindViewHolder never reads it, so
     * the notify calls only rebind rows.
     */
    private int select = -1;
    private AlbumOnItemClickListener mListener;
    private SettingsHelper mSettingsHelper;



    public AlbumAdapter(Context context, List<ProfileGallery> images, AlbumOnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        // The caller's list is kept as the same object, so the caller must call a notify method
        // after changing it.
        this.mData = images;
        mSettingsHelper = new SettingsHelper(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Set on every bind because holders are recycled; position is the value captured when this
        // row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws the previous row before select is overwritten, then the new one, and
                // only then informs the listener.
                notifyItemChanged(select);
                select = position;
                notifyItemChanged(position);
                mListener.onItemClick(position);
            }
        });

        ProfileGallery item = mData.get(position);

        // A null entry skips the load, so a recycled holder keeps the image it showed before.
        if (item != null) {
            // With user id u1 and item id p7 this requests SERVER +
            // "/api/users/u1/album-image/p7"; the header value is the token type, a space, then
            // the access token.
            String api = ConstantURL.SERVER + "/api/users/" + mSettingsHelper.getId() + "/album-image/" + item.getId();
            GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                    .build());
            Glide.with(mContext)
                    .load(glideUrl)
                    .into(holder.mPhoto);
        }
    }

    public ProfileGallery getItem(int position) {
        return mData.get(position);
    }


    /**
     * Returns the same list the adapter renders, not a copy.
     */
    public List<ProfileGallery> getItems() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private SquareImageView mPhoto;

        public ViewHolder(View v) {
            super(v);
            mPhoto = v.findViewById(R.id.iv_photo);
        }
    }

    public interface AlbumOnItemClickListener {
        void onItemClick(int position);
    }

}
