/*
 * Shows a list of interests, each with its name and the number of interests in common. A row tap
 * passes that interest to the callback given to the constructor.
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

public class UserInterestNewAdapter extends RecyclerView.Adapter<UserInterestNewAdapter.MainVH> {
    private List<UserInfoModel> mModelList;
    private OnInterestsClick mCallback;
    private Context context;


    public UserInterestNewAdapter(Context context, List<UserInfoModel> modelList, OnInterestsClick mCallback) {
        this.context = context;
        this.mModelList = modelList;
        this.mCallback = mCallback;
    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list__interests, parent, false);

        return new MainVH(v);
    }

    @Override
    public void onBindViewHolder(MainVH holder, int position) {
        if (mModelList != null) {
            final UserInfoModel item = mModelList.get(position);
            if (item != null) {
                // The count goes through String.valueOf because an int passed to setText would be
                // read as a string resource id.
                holder.interestSame.setText(String.valueOf(item.getSameInterests()));
                holder.interestName.setText(item.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null callback makes taps do nothing. Each listener holds the item from
                        // this bind.
                        if (mCallback != null) mCallback.onInterestsClick(item);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, which matches the null check in onBindViewHolder.
        return mModelList == null ? 0 : mModelList.size();
    }

    public interface OnInterestsClick {
        void onInterestsClick(UserInfoModel item);
    }

    static class MainVH extends RecyclerView.ViewHolder {
        private FrontTextView interestName;
        private FrontTextView interestSame;

        MainVH(final View itemView) {
            super(itemView);

            interestName = itemView.findViewById(R.id.interest_name);
            interestSame = itemView.findViewById(R.id.interest_same);

        }
    }
}
