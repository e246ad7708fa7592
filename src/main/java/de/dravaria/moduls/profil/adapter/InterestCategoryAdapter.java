/*
 * Shows one interest list in two sections: the shared interests first, each with a check mark,
 * then the others without one. SectionedRecyclerViewAdapter calls onBindHeaderViewHolder for each
 * section header and onBindViewHolder for each row, passing the row's position inside its section.
 * Both sections read from the same list returned by getPropertyDefinitionPossibleValues(). The
 * second section starts right after the rows of the first. Section sizes are not taken from the
 * list itself but come from the two interest counts stored on UserInfoModel.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import de.dravaria.R;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.view.FrontTextView;

public class InterestCategoryAdapter extends SectionedRecyclerViewAdapter<InterestCategoryAdapter.MainVH> {


    /**
     * Section 0 is the same-interests section; every other index, here only 1, is handled as the
     * different one.
     */
    private static final int HEADER_SAME_INTEREST = 0;
    private UserInfoModel mUserInfoModel;
    private Context context;

    public InterestCategoryAdapter(Context context, UserInfoModel userInfoModel) {
        this.context = context;
        this.mUserInfoModel = userInfoModel;
    }

    @Override
    public int getSectionCount() {
        return 2;
    }

    @Override
    public int getItemCount(final int section) {
        return section == HEADER_SAME_INTEREST ? getSameCount() : getDifferentCount();
    }

    /**
     * Shared rows are the total minus the differing count: with 10 values and
     * getDifferentInterests() of 4, section 0 shows 6 rows, indices 0 to 5.
     */
    private int getSameCount() {
        return mUserInfoModel.getPropertyDefinitionPossibleValues().size() - mUserInfoModel.getDifferentInterests();
    }

    /**
     * Differing rows are the total minus the shared count: with getSameInterests() of 6, section 1
     * shows 4 rows at indices 6 to 9. The two sections cover the list exactly when the two counts
     * add up to the total.
     */
    private int getDifferentCount() {
        return mUserInfoModel.getPropertyDefinitionPossibleValues().size() - mUserInfoModel.getSameInterests();
    }

    @Override
    public MainVH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // VIEW_TYPE_HEADER comes from the library base class. Headers and rows both use MainVH,
        // and a view missing from the inflated layout is null in that holder.
        final View v = LayoutInflater.from(parent.getContext()).inflate(viewType == VIEW_TYPE_HEADER ? R.layout
                .interest_category_header : R.layout.interest_category_item, parent, false);
        return new MainVH(v);
    }

    @Override
    public void onBindHeaderViewHolder(final MainVH holder, final int section) {
        // The header count badge shows the stored model value, for example 6 shared interests, not
        // the row count computed for the section.
        if (section == HEADER_SAME_INTEREST) {
            holder.mTitle.setText(context.getString(R.string.same_interests));
            // The badge is a red circle for the shared section and a grey rectangle for the other.
            holder.mLayoutCount.setBackgroundResource(R.drawable.circle_red);
            holder.mCount.setText(String.valueOf(mUserInfoModel.getSameInterests()));
        } else {
            holder.mTitle.setText(context.getString(R.string.diff_interests));
            holder.mLayoutCount.setBackgroundResource(R.drawable.rect_grey);
            holder.mCount.setText(String.valueOf(mUserInfoModel.getDifferentInterests()));
        }
    }

    @Override
    public void onBindViewHolder(final MainVH holder, final int section, final int relativePosition, final
    int absolutePosition) {
        // Any exception, such as an index past the list end when the counts exceed its size, is
        // printed, and the row keeps what it showed before.
        try {

            if (section == HEADER_SAME_INTEREST) {
                UserInfoModel.PropertyDefinitionPossibleValuesEntity propertyDefinition = mUserInfoModel
                        .getPropertyDefinitionPossibleValues().get(relativePosition);
                holder.mSubTitle.setText(propertyDefinition.getValue());
                holder.mCheckInterest.setVisibility(View.VISIBLE);
            } else {
                // Items of the second section follow the "same" ones in the shared list
                UserInfoModel.PropertyDefinitionPossibleValuesEntity propertyDefinition = mUserInfoModel
                        .getPropertyDefinitionPossibleValues().get(getSameCount() + relativePosition);
                holder.mSubTitle.setText(propertyDefinition.getValue());
                // INVISIBLE keeps the check icon's layout space, unlike GONE, so rows in both
                // sections lay out alike.
                holder.mCheckInterest.setVisibility(View.INVISIBLE);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds all five lookups for both layouts; binds only touch the fields their own section type
     * uses.
     */
    static class MainVH extends RecyclerView.ViewHolder {
        private FrontTextView mSubTitle;
        private TextView mTitle;
        private TextView mCount;
        private RelativeLayout mLayoutCount;
        private ImageView mCheckInterest;

        MainVH(View itemView) {
            super(itemView);
            mSubTitle = itemView.findViewById(R.id.mSubTitle);
            mTitle = itemView.findViewById(R.id.mTitle);
            mCount = itemView.findViewById(R.id.mCount);
            mLayoutCount = itemView.findViewById(R.id.mLayoutCount);
            mCheckInterest = itemView.findViewById(R.id.mCheckInterest);
        }
    }


}
