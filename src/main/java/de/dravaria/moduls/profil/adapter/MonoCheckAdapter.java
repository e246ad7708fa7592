/*
 * Shows the possible values of one property definition as a single-choice list, each row with a
 * localized title, a server-loaded icon and a round checkbox. While clickable, tapping a row or
 * its box makes that row mLastCheckedPosition and rebinds every row, so only the tapped one stays
 * checked. When not clickable, taps call OnMonoCheck.showDialog() instead. Each bind writes the
 * shown checked state back to the entity with setChecked. Until a default is found, each bind asks
 * onGetSelectedDefault about its value; the first non-null answer checks that row and fixes the
 * position.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.CircleAnimatedCheckBox;
import de.dravaria.view.GlideImageView;

import java.util.Locale;

public class MonoCheckAdapter extends RecyclerView.Adapter<MonoCheckAdapter.MainVH> {
    /**
     * -1 means no row has been picked or checked as the default in this adapter.
     */
    private int mLastCheckedPosition = -1;
    private UserInfoModel mUserInfoModel;
    /**
     * Set true once onGetSelectedDefault first returns non-null; from then on every row skips the
     * default lookup.
     */
    private boolean isFirstBind = false;
    /**
     * Read on each bind. setClickable does not notify, so a change shows only on rows bound
     * afterwards.
     */
    private boolean isClickable = true;
    private OnMonoCheck onMonoCheck;
    private SettingsHelper mSettingsHelper;

    public MonoCheckAdapter(Context context, final UserInfoModel userInfoModel, ResponseUserInfo responseUserInfo, final OnMonoCheck onMonoCheck) {
        mUserInfoModel = userInfoModel;
        this.onMonoCheck = onMonoCheck;
        // Used only to read the token type and access token for icon requests.
        mSettingsHelper = new SettingsHelper(context);
    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.monocheck_item, parent, false);
        return new MainVH(v);
    }


    @Override
    public void onBindViewHolder(final MainVH holder, final int position) {
        final UserInfoModel.PropertyDefinitionPossibleValuesEntity data = mUserInfoModel.getPropertyDefinitionPossibleValues().get(position);

        if (data != null) {

            // The key joins language and country: German in Germany gives "de_DE" and uses
            // getValueDe(), while "de_AT" or "en_US" fall back to getValue().
            Locale current = Locale.getDefault();
            String currentLang = current.getLanguage() + "_" + current.getCountry();
            String value = "";
            switch (currentLang) {
                case "de_DE":
                    value = data.getValueDe();
                    break;
                default:
                    value = data.getValue();
                    break;
            }
            holder.title.setText(value);

            // Checked state is first taken from the last tapped or default position. The steps below
            // may then override it.
            holder.checkCountry.setChecked(position == mLastCheckedPosition);
            // A disabled checkbox also looks inactive, on top of the click handling chosen below.
            holder.checkCountry.setClickable(isClickable);
            holder.checkCountry.setEnabled(isClickable);

            // These property definitions keep the checked state stored on the entity
            if (mUserInfoModel.getId().equals("5874c57e60b2bb74ef86fd89") || mUserInfoModel.getId().equals("5874c45560b2bb74ef86fd72")) {
                holder.checkCountry.setChecked(data.isChecked());
            }

            if (isClickable) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards a row tap to the checkbox, so both paths end in the same
                        // listener.
                        holder.checkCountry.performClick();
                    }
                });
                holder.checkCountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping row 2 of 5 rebinds rows 0 to 4; in each bind, position ==
                        // mLastCheckedPosition leaves only row 2 checked, unless a later step
                        // overrides it.
                        mLastCheckedPosition = holder.getAdapterPosition();
                        // Rebinds the whole range, not just two rows, because the previously
                        // checked row is not tracked separately.
                        notifyItemRangeChanged(0, mUserInfoModel.getPropertyDefinitionPossibleValues().size());
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMonoCheck.showDialog();
                    }
                });
                holder.checkCountry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMonoCheck.showDialog();
                    }
                });

            }

            // Stores the state after the id-based override and before the default lookup, which
            // writes it again if it applies.
            data.setChecked(holder.checkCountry.isChecked());

            // Definition D and value V give SERVER +
            // "/api/property-definitions/D/property-value/V/download-image", requested with the
            // same Authorization header as the other adapters.
            String api = ConstantURL.SERVER + "/api/property-definitions/" + mUserInfoModel.getId() + "/property-value/" + data.getId() + "/download-image";
            GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                    .build());
            holder.icon.setRoundImage(glideUrl);

            // With 5 rows and the stored choice at row 3, rows 0 to 2 get null, and row 3 is
            // checked and becomes mLastCheckedPosition. If every answer is null, each later bind
            // asks again.
            if (!isFirstBind) {
                final ResponseUserInfo.UserDetailBean.CustomPropertiesBean customPropertiesBean = onMonoCheck.onGetSelectedDefault(mUserInfoModel.getId(), data);
                if (customPropertiesBean != null) {
                    holder.checkCountry.setChecked(true);
                    data.setChecked(holder.checkCountry.isChecked());
                    mLastCheckedPosition = position;
                    isFirstBind = true;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A missing model or value list gives zero rows, so onBindViewHolder is never reached for
        // it.
        return mUserInfoModel != null && mUserInfoModel.getPropertyDefinitionPossibleValues() != null ?
                mUserInfoModel.getPropertyDefinitionPossibleValues().size() : 0;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    /**
     * The adapter treats any non-null return from onGetSelectedDefault as marking that value as
     * the preselected one.
     */
    public interface OnMonoCheck {
        ResponseUserInfo.UserDetailBean.CustomPropertiesBean onGetSelectedDefault(String uuid, UserInfoModel.PropertyDefinitionPossibleValuesEntity item);

        void showDialog();
    }

    public static class MainVH extends RecyclerView.ViewHolder {
        public GlideImageView icon;
        public TextView title;
        CircleAnimatedCheckBox checkCountry;


        MainVH(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            checkCountry = itemView.findViewById(R.id.check_country);
        }
    }

}
