/*
 * Shows each possible value of one property definition as a row with a localized label, a server
 * image and a check box, and keeps one boolean per row in checked. The starting flags come from
 * the host through OnMultiCheck.onGetCusomProperties and are matched in setChecked. Every toggle
 * goes back to the host through onAddOrRemoveSelectedValue, together with the definition id. The
 * toggle is also stored in checked, so recycled rows redraw with the right state. The host owns
 * the real selection, and this adapter only mirrors it for display.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.GlideImageView;

import java.util.List;
import java.util.Locale;

public class MultiCheckAdapter extends RecyclerView.Adapter<MultiCheckAdapter.MainVH> {

    private UserInfoModel mUserInfoModel;

    /**
     * One flag per possible value, indexed like getPropertyDefinitionPossibleValues; it is sized
     * once in the constructor, so the value list must not grow afterwards or a bind past the end
     * would index out of range.
     */
    private boolean[] checked;

    private SettingsHelper mSettingsHelper;

    private OnMultiCheck mOnMultiCheck;

    private boolean isFirstBind = false;

    public MultiCheckAdapter(Context context, UserInfoModel mUserInfoModel, OnMultiCheck onMultiCheck) {
        this.mUserInfoModel = mUserInfoModel;
        this.mOnMultiCheck = onMultiCheck;
        mSettingsHelper = new SettingsHelper(context);
        checked = new boolean[this.mUserInfoModel.getPropertyDefinitionPossibleValues().size()];
        // Runs after checked is sized and mOnMultiCheck is assigned, because it writes into the
        // array and asks the host for the user's current answers.
        setChecked();
    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multicheck_item, parent, false);
        return new MainVH(v);
    }

    //Set cheked custom properties for user
    private void setChecked() {
        // A possible value counts as selected when its value ends with any answer, e.g. a value
        // "x_a" is checked if one answer is "a"; entries are only ever set to true here, and a
        // null answer list leaves every flag as it was.
        List<ResponseUserInfo.UserDetailBean.CustomPropertiesBean> customPropertiesBeen = mOnMultiCheck.onGetCusomProperties();
        if (customPropertiesBeen != null) {
            for (int i = 0; i < mUserInfoModel.getPropertyDefinitionPossibleValues().size(); i++) {
                UserInfoModel.PropertyDefinitionPossibleValuesEntity propertyDefinitionPossibleValuesEntity = mUserInfoModel.getPropertyDefinitionPossibleValues().get(i);
                for (ResponseUserInfo.UserDetailBean.CustomPropertiesBean customPropertiesBean : customPropertiesBeen) {
                    boolean isFound = propertyDefinitionPossibleValuesEntity.getValue().endsWith(customPropertiesBean.getAnswerValue());
                    if (isFound) {
                        checked[i] = true;
                        // One matching answer is enough, so the inner scan stops.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(MainVH holder, int position, List<Object> payloads) {
        // The base implementation delegates to the two-argument bind below; setChecked then
        // re-reads the host's answers into checked for later binds.
        super.onBindViewHolder(holder, position, payloads);
        setChecked();
    }

    @Override
    public void onBindViewHolder(final MainVH holder, final int position) {
        final UserInfoModel.PropertyDefinitionPossibleValuesEntity possibleValuesEntity =
                mUserInfoModel.getPropertyDefinitionPossibleValues().get(position);
        if (possibleValuesEntity != null) {
            Locale locale = Locale.getDefault();
            // Builds a key such as "de_DE"; only that exact pair picks the German text, so "de_AT"
            // or "en_US" fall back to the default value.
            String languageCode = locale.getLanguage() + "_" + locale.getCountry();
            String value;
            switch (languageCode) {
                case "de_DE":
                    value = possibleValuesEntity.getValueDe();
                    break;
                default:
                    value = possibleValuesEntity.getValue();
                    break;
            }
            holder.title.setText(value);

            //Set custom property image for user
            String mStringUrl = ConstantURL.SERVER + "/api/property-definitions/" + mUserInfoModel.getId()
                    + "/property-value/" + possibleValuesEntity.getId() + "/download-image";
            // The image endpoint needs the stored token, sent as "<type> <token>" in the
            // Authorization header that Glide adds when loading.
            GlideUrl glideUrl = new GlideUrl(mStringUrl, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " "
                            + mSettingsHelper.getAccessToken())
                    .build());
            holder.icon.setRoundImage(glideUrl);

            //Add check on view
            holder.checkCountry.setOnCheckedChangeListener(null);
            // The old listener was cleared just before this, so restoring the saved state on a
            // recycled holder does not report a change to the host.
            holder.checkCountry.setChecked(checked[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps are routed through the check box, so they toggle it and fire the
                    // same change listener.
                    holder.checkCountry.performClick();
                }
            });

            //Set Cheked VIew
            holder.checkCountry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The host is told first, then the flag is stored so a later rebind shows the
                    // new state.
                    mOnMultiCheck.onAddOrRemoveSelectedValue(isChecked, possibleValuesEntity, mUserInfoModel.getId());
                    checked[position] = isChecked;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows while the model or its value list is missing.
        return (mUserInfoModel != null && mUserInfoModel.getPropertyDefinitionPossibleValues() != null)
                ? mUserInfoModel.getPropertyDefinitionPossibleValues().size() : 0;
    }

    static class MainVH extends RecyclerView.ViewHolder {

        private TextView title;
        private GlideImageView icon;
        private AppCompatCheckBox checkCountry;

        MainVH(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            checkCountry = itemView.findViewById(R.id.check_country);

        }

    }

    /**
     * Implemented by the host that owns the selection; onGetCusomProperties supplies the current
     * answers and onAddOrRemoveSelectedValue receives each toggle.
     */
    public interface OnMultiCheck {

        void onItemClick(String albumImageId);

        List<ResponseUserInfo.UserDetailBean.CustomPropertiesBean> onGetCusomProperties();

        void onAddOrRemoveSelectedValue(boolean isChecked,
                                        UserInfoModel.PropertyDefinitionPossibleValuesEntity value, String propertyDefinitionId);
    }
}
