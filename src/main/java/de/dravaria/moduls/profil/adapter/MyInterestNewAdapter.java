/*
 * Shows a list of interest names and reports the tapped UserInfoModel to OnInterestsClick. A null
 * list gives zero rows, and a null callback makes taps do nothing.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dravaria.R;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.view.FrontTextView;

import java.util.List;

public class MyInterestNewAdapter extends RecyclerView.Adapter<MyInterestNewAdapter.MainVH> {

    private List<UserInfoModel> mModelList;

    private OnInterestsClick mCallback;

    /**
     * The context is not kept; the list is held exactly as passed in.
     */
    public MyInterestNewAdapter(Context context, List<UserInfoModel> mModelList, OnInterestsClick callback) {
        this.mModelList = mModelList;
        this.mCallback = callback;
    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list__interests, parent, false);
        return new MainVH(v);
    }

    @Override
    public void onBindViewHolder(MainVH holder, int position) {
        if (mModelList != null) {
            final UserInfoModel item = mModelList.get(position);
            if (item != null) {
                // The same-interest marker is always hidden here but still keeps its space in the
                // row.
                holder.interestSame.setVisibility(View.INVISIBLE);
                holder.interestName.setText(item.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onInterestsClick(item);
                        }
                    }

                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mModelList == null ? 0 : mModelList.size();
    }

    public interface OnInterestsClick {
        void onInterestsClick(UserInfoModel value);
    }

    static class MainVH extends RecyclerView.ViewHolder {

        private FrontTextView interestName;
        private FrontTextView interestSame;

        MainVH(View itemView) {
            super(itemView);

            interestName = itemView.findViewById(R.id.interest_name);
            interestSame = itemView.findViewById(R.id.interest_same);
        }
    }
}
