/*
 * Lists gallery photos whose image URLs may not be known yet. On bind, an item without a URL gets
 * one looked up by id through FacebookImageUtils.getImageUrl. The callback stores that URL on the
 * item, so later binds load it straight through Glide. Taps work like in AlbumAdapter, moving
 * select and telling AlbumOnItemClickListener, but the position is read from the holder when the
 * tap happens.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import de.dravaria.R;
import de.dravaria.moduls.api.facebookApi.FacebookImageUtils;
import de.dravaria.moduls.api.facebookApi.model.GalleryResponse;
import de.dravaria.view.SquareImageView;

import java.util.List;

public class FaceBookAlbumAdapter extends RecyclerView.Adapter<FaceBookAlbumAdapter.ViewHolder> {

    private Context mContext;
    private int select = -1;
    private AlbumOnItemClickListener mListener;
    private List<GalleryResponse.DataBean> mData;

    /**
     * The activity is kept as the Context for every Glide request this adapter starts.
     */
    public FaceBookAlbumAdapter(FragmentActivity context, List<GalleryResponse.DataBean> images, AlbumOnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mData = images;
    }

    @Override
    public FaceBookAlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_layout, parent, false);
        return new FaceBookAlbumAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // holder.getAdapterPosition() is read at tap time, so the reported position follows the
        // row even if items moved after this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemChanged(select);
                select = holder.getAdapterPosition();
                notifyItemChanged(holder.getAdapterPosition());
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });

        // Kept final so the asynchronous callback can write the looked-up URL back onto this item.
        final GalleryResponse.DataBean item = mData.get(position);

        if (item != null) {
            // Only a null URL starts a lookup. A row rebound before its callback runs starts a
            // second lookup, because setUrl has not happened yet.
            if (item.getUrl() == null) {
                FacebookImageUtils.getImageUrl(item.getId(), new FacebookImageUtils.OnPictureListener() {
                    @Override
                    public void onCompleted(String url) {
                        // Stored before the position check, so an item whose holder was recycled
                        // still gets its URL for its next bind.
                        item.setUrl(url);
                        // The placeholder is shown while the image loads. A holder bound to
                        // another item by now is left to that item's own load.
                        if (holder.getAdapterPosition() == position) {
                            Glide.with(mContext)
                                    .load(url)
                                    .placeholder(R.mipmap.ic_empty_place_holder)
                                    .into(holder.mPhoto);
                        }
                    }
                });
            } else {
                // URL already known: loads right away, showing the placeholder until the image
                // arrives.
                Glide.with(mContext)
                        .load(item.getUrl())
                        .placeholder(R.mipmap.ic_empty_place_holder)
                        .into(holder.mPhoto);
            }
        }
    }

    public GalleryResponse.DataBean getItem(int position) {
        return mData.get(position);
    }


    /**
     * Returns the list object the adapter renders; after changing it, call a notify method.
     */
    public List<GalleryResponse.DataBean> getItems() {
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
