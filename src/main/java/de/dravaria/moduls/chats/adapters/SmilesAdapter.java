/*
 * Builds one grid cell per entry of ConstantsSmiles.SMILE_IMAGES. The constructor copies the map's
 * keys and values into parallel arrays so that a cell's position indexes both.
 */
package de.dravaria.moduls.chats.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dravaria.R;
import de.dravaria.interfaces.SmilesOnItemClickListener;
import de.dravaria.moduls.chats.ConstantsSmiles;
import de.dravaria.view.MyGifImageView;

/**
 * Grid of all smiles in ConstantsSmiles.SMILE_IMAGES. A tap reports the map key of the chosen smile.
 */
public class SmilesAdapter extends RecyclerView.Adapter<SmilesAdapter.ViewHolder> {
    private String[] mIdSmile;
    private Integer[] mIdDrawable;
    private SmilesOnItemClickListener mSmilesOnItemClickListener;

    public SmilesAdapter(SmilesOnItemClickListener smilesOnItemClickListener) {
        this.mSmilesOnItemClickListener = smilesOnItemClickListener;
        // The pairing relies on values() and keySet() of the same unchanged map iterating in the
        // same order, so index i holds a key and its drawable.
        mIdDrawable = new Integer[ConstantsSmiles.SMILE_IMAGES.values().size()];
        ConstantsSmiles.SMILE_IMAGES.values().toArray(mIdDrawable);

        mIdSmile = new String[ConstantsSmiles.SMILE_IMAGES.keySet().size()];
        ConstantsSmiles.SMILE_IMAGES.keySet().toArray(mIdSmile);


    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        MyGifImageView gifImageView;


        public ViewHolder(View v) {
            super(v);
            gifImageView = v.findViewById(R.id.smileGif);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_smile_grid, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the map key at the position captured when this cell was bound.
                mSmilesOnItemClickListener.onItemClick(mIdSmile[position]);
            }
        });
        holder.gifImageView.setImageDrawable(mIdDrawable[position]);
    }

    @Override
    public int getItemCount() {
        // The count comes from the value array; both arrays were sized from the same map.
        return mIdDrawable.length;
    }
}
