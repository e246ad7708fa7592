/*
 * Shows a user's profile properties as rows, each with a localized title, an optional subtitle and
 * an icon. The subtitle comes from the user-info response held by the adapter: a fixed possible
 * value, the city, a height or age range, or the user's saved answers, chosen by the property id
 * and type. Rows become clickable only when the shown user is the logged-in user, and a click
 * passes a numeric type code and the item to the registered listener. upDateUser replaces the
 * response with the locally stored copy and redraws every row.
 */
package de.dravaria.moduls.profil.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;

import de.dravaria.R;
import de.dravaria.interfaces.OnUserInfoType;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.profil.model.UserInfoModel;
import de.dravaria.moduls.profil.utils.ProfileUtils;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.ValidUtils;
import de.dravaria.view.FrontTextView;

import java.util.List;
import java.util.Locale;

public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.UserInfoHolder> {
    private Context context;
    private List<UserInfoModel> modelList;
    private OnUserInfoType onUserInfoType;
    private SettingsHelper mSettingsHelper;
    private ResponseUserInfo mResponseUserInfo;
    /**
     * Built as language plus country, e.g. "de_DE". Only that exact value picks the German texts,
     * so "de_AT" uses the default ones.
     */
    private String lang;

    public UserInfoAdapter(Context context, List<UserInfoModel> modelList, ResponseUserInfo responseUserInfo) {
        this.context = context;
        this.modelList = modelList;
        this.mResponseUserInfo = responseUserInfo;
        mSettingsHelper = new SettingsHelper(context);
        Locale locale = Locale.getDefault();
        lang = locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Reads the stored user info and rebinds every row, so subtitles show changes saved elsewhere
     * without rebuilding the adapter.
     */
    public void upDateUser() {
        ProfileUtils mProfileUtils = new ProfileUtils(context, null);
        mResponseUserInfo = mProfileUtils.getLocalUserInfo();
        notifyDataSetChanged();

    }

    @Override
    public UserInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_info_item, parent, false);
        return new UserInfoHolder(v);
    }

    @Override
    public void onBindViewHolder(final UserInfoHolder holder, final int position) {

        if (modelList != null) {
            final UserInfoModel item = modelList.get(position);
            // The debug log prints each bound item through its toString.
            Log.d("UserInfoAdapter", item.toString());
            item.getName();
            String name = "";
            switch (lang) {
                case "de_DE":
                    name = item.getNameDe();
                    break;
                default:
                    name = item.getName();
                    break;
            }
            {
                holder.mTitle.setText(ValidUtils.emptyIfNull(name));
                // An empty id means the row shows the first possible value of the property
                // definition as its subtitle and gets no click listener or icon.
                if (item.getId().isEmpty()) {
                    {
                        holder.mSubTitle.setVisibility(View.VISIBLE);
                        String value = "";

                        switch (lang) {
                            case "de_DE":
                                // Assumes the possible-values list has at least one entry, since
                                // index 0 is read without a check.
                                value = item.getPropertyDefinitionPossibleValues().get(0).getValueDe();
                                break;
                            default:
                                value = item.getPropertyDefinitionPossibleValues().get(0).getValue();
                                break;
                        }
                        holder.mSubTitle.setText(ValidUtils.emptyIfNull(value));
                    }
                } else if (item.getId().equals("5874c33460b2bb74ef86fd66")) {
                    holder.mSubTitle.setVisibility(View.VISIBLE);
                    if (mResponseUserInfo.getUserDetail().getCity() != null) {
                        holder.mSubTitle.setText(ValidUtils.format(mResponseUserInfo.getUserDetail().getCity()));
                    } else {
                        holder.mSubTitle.setText("");
                    }
                    // The listener is attached only when the profile shown is the logged-in
                    // user's, compared by id with the id in settings.
                    if (mResponseUserInfo.getId().equals(mSettingsHelper.getId()))
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The row at adapter position 0 never fires the callback, even
                                // when it has a listener.
                                if (onUserInfoType != null && holder.getAdapterPosition() != 0) {
                                    onUserInfoType.onUserInfoType(getUserInfoType(item), item);
                                }
                            }
                        });
                } else {
                    // The subtitle starts hidden; the subtitle helpers below make it visible only
                    // when they find a value.
                    holder.mSubTitle.setVisibility(View.GONE);
                    // Type 4 (DRUM) and type 2 (RANGE) have their own helpers; MONO, MULTI and
                    // unknown types go through setSubTitle.
                    if (getUserInfoType(item) == 4) setSubTitleDrum(holder, item);
                    else if (getUserInfoType(item) == 2) setSubTitleRange(holder, item);
                    else setSubTitle(item, holder);
                    if (mResponseUserInfo.getId().equals(mSettingsHelper.getId()))
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (onUserInfoType != null && holder.getAdapterPosition() != 0)
                                /**
                                 * Type
                                 * 0 - Mono switch int
                                 * 1 - Open dialog Multi choice
                                 * 2 - Range switch
                                 * 3 - Location for Mono switch
                                 * 4 - open picker
                                 */
                                {

                                    onUserInfoType.onUserInfoType(getUserInfoType(item), item);

                                }
                            }
                        });
                    // The icon is downloaded per property definition id, with the same
                    // token-type-plus-token header used elsewhere.
                    String api = ConstantURL.SERVER + "/api/property-definitions/" + item.getId() + "/download-image";
                    GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                            .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken()).build());
                    Glide.with(context).load(glideUrl).into(holder.mIcon);
                }
            }
        }
    }

    /**
     * Only two ids give a visible subtitle here: one shows the height stored in settings, e.g. 180
     * becomes "180 cm", and the other shows the age range, e.g. 25 and 35 become "25 - 35 Age". If
     * the user detail is null, nothing is changed and the subtitle stays hidden as set by the
     * caller.
     */
    private void setSubTitleRange(final UserInfoHolder holder, UserInfoModel item) {
        ResponseUserInfo.UserDetailBean userDetail = mResponseUserInfo.getUserDetail();
        if (userDetail != null) {
            Log.d("UserDetailBean ", "" + item.getId());
            // A settings height of 0 counts as unset and falls through to the hidden branch.
            if (item.getId().equals("5874c46860b2bb74ef86fd75") && mSettingsHelper.getUserHeight() != 0) {
                holder.mSubTitle.setVisibility(View.VISIBLE);
                holder.mSubTitle.setText(String.format("%d cm", mSettingsHelper.getUserHeight()));
            } else if (item.getId().equals("5874c5ad60b2bb74ef86fd8c") && userDetail.getMinimumAgeFind() != null && userDetail.getMaximumAgeFind() != null) {
                Log.d("setSubTitleRange", "item " + item);
                holder.mSubTitle.setVisibility(View.VISIBLE);
                holder.mSubTitle.setText(String.format("%s - %s Age", userDetail.getMinimumAgeFind(), userDetail.getMaximumAgeFind()));

            } else {
                holder.mSubTitle.setVisibility(View.GONE);
                holder.mSubTitle.setText("");
            }
        }


    }

    /**
     * Unlike setSubTitleRange, this reads the height from the user-info response, not from
     * settings. A height of 0 hides the subtitle.
     */
    private void setSubTitleDrum(final UserInfoHolder holder, UserInfoModel item) {
        ResponseUserInfo.UserDetailBean userDetail = mResponseUserInfo.getUserDetail();
        if (userDetail != null) {
            if (item.getId().equals("5874c46860b2bb74ef86fd75") && mResponseUserInfo.getUserDetail().getUserHeight() != 0) {
                holder.mSubTitle.setVisibility(View.VISIBLE);
                holder.mSubTitle.setText(mResponseUserInfo.getUserDetail().getUserHeight() + " cm");
            } else {
                holder.mSubTitle.setVisibility(View.GONE);
                holder.mSubTitle.setText("");
            }
        }


    }

    /**
     * Builds the subtitle from the user's saved custom properties whose definition id matches the
     * row. For two fixed ids it then replaces that text with a possible value picked by the user's
     * meet type or gender. Any NullPointerException on the way is logged and stops the method,
     * leaving the subtitle as the caller left it.
     */
    private void setSubTitle(UserInfoModel userInfoModel, final UserInfoHolder holder) {
        String subTitle = "";
        try {
            if (mResponseUserInfo != null) {
                List<UserInfoModel.PropertyDefinitionPossibleValuesEntity> source = userInfoModel.getPropertyDefinitionPossibleValues();

                if (source == null) {
                    // No possible values returns at once, so the subtitle stays hidden from the
                    // caller.
                    return;
                }
                List<ResponseUserInfo.UserDetailBean.CustomPropertiesBean> sourceLocal = mResponseUserInfo.getUserDetail().getCustomProperties();

                if (sourceLocal != null) {
                    // Every matching answer is appended followed by one space, so answers "A" and
                    // "B" give "A B ".
                    for (ResponseUserInfo.UserDetailBean.CustomPropertiesBean aSource : sourceLocal) {
                        if (userInfoModel.getId().equals(aSource.getPropertyDefinitionId())) {

                            switch (lang) {
                                case "de_DE":
                                    subTitle += ValidUtils.emptyIfNull(aSource.getAnswerValueDe());
                                    break;
                                default:
                                    subTitle += ValidUtils.emptyIfNull(aSource.getAnswerValue());
                                    break;
                            }

                            subTitle += " ";
                        }

                    }
                }


                // For this id the answers are overwritten: meet type "FEMALE" picks possible value
                // 0, and any other meet type picks value 1, so the list needs at least two
                // entries.
                if (userInfoModel.getId().equals("5874c57e60b2bb74ef86fd89")) {
                    if (mResponseUserInfo.getUserDetail().getMeetType().equals("FEMALE")) {
                        switch (lang) {
                            case "de_DE":
                                subTitle = ValidUtils.emptyIfNull(userInfoModel.getPropertyDefinitionPossibleValues().get(0).getValueDe());
                                break;
                            default:
                                subTitle = ValidUtils.emptyIfNull(userInfoModel.getPropertyDefinitionPossibleValues().get(0).getValue());
                                break;
                        }
                    } else {
                        switch (lang) {
                            case "de_DE":
                                subTitle = ValidUtils.emptyIfNull(userInfoModel.getPropertyDefinitionPossibleValues().get(1).getValueDe());
                                break;
                            default:
                                subTitle = ValidUtils.emptyIfNull(userInfoModel.getPropertyDefinitionPossibleValues().get(1).getValue());
                                break;
                        }
                    }
                }
                // Same rule as above, but driven by the user's gender instead of the meet type.
                if (userInfoModel.getId().equals("5874c45560b2bb74ef86fd72")) {
                    if (mResponseUserInfo.getUserDetail().getGender().equals("FEMALE")) {
                        switch (lang) {
                            case "de_DE":
                                subTitle = ValidUtils.emptyIfNull(userInfoModel.getPropertyDefinitionPossibleValues().get(0).getValueDe());
                                break;
                            default:
                                subTitle = ValidUtils.emptyIfNull(userInfoModel.getPropertyDefinitionPossibleValues().get(0).getValue());
                                break;
                        }
                    } else {
                        switch (lang) {
                            case "de_DE":
                                subTitle = ValidUtils.emptyIfNull(userInfoModel.getPropertyDefinitionPossibleValues().get(1).getValueDe());
                                break;
                            default:
                                subTitle = ValidUtils.emptyIfNull(userInfoModel.getPropertyDefinitionPossibleValues().get(1).getValue());
                                break;
                        }
                    }
                }

                // Only an empty result hides the subtitle; a string of spaces still counts as
                // text.
                if (!subTitle.equals("")) {
                    holder.mSubTitle.setVisibility(View.VISIBLE);
                    holder.mSubTitle.setText(subTitle);
                } else {
                    holder.mSubTitle.setVisibility(View.GONE);
                    holder.mSubTitle.setText("");
                }

            }
        } catch (NullPointerException e) {
            Log.d("UserInfoAdapter", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Fills the response from the saved JSON file with Gson, leaving the old value in place when
     * the file gives null or empty text.
     */
    private void getResponseInfo() {
        SaveJsonToFile<ResponseUserInfo> responseUserInfoSaveJsonToFile = new SaveJsonToFile<>(context);
        String json = responseUserInfoSaveJsonToFile.getJson(ResponseUserInfo.class);
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            mResponseUserInfo = gson.fromJson(json, ResponseUserInfo.class);
        }
    }

    /**
     * Type
     * 0 - Mono switch int
     * 1 - Open dialog Multi choice
     * 2 - Range switch
     * 3 - Location for Mono switch
     * 4 - open picker
     */
    private int getUserInfoType(UserInfoModel item) {

        // The location check comes first and matches by suffix, so that id gets type 3 whatever
        // its type field says. A type outside the four known names gives -1.
        if (item.getId() != null && item.getId().endsWith("5874c33460b2bb74ef86fd66"))
            return 3;
        else if (item.getType().equals("MONO"))
            return 0;
        else if (item.getType().equals("MULTI"))
            return 1;
        else if (item.getType().equals("RANGE"))
            return 2;
        else if (item.getType().equals("DRUM"))
            return 4;

        return -1;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are bound.
        return modelList == null ? 0 : modelList.size();
    }


    /**
     * Without a listener set, row clicks do nothing.
     */
    public void setOnUserInfoType(OnUserInfoType onUserInfoType) {
        this.onUserInfoType = onUserInfoType;
    }

    /**
     * Holds the icon, title and subtitle views looked up once per inflated row.
     */
    class UserInfoHolder extends RecyclerView.ViewHolder {
        private ImageView mIcon;
        private FrontTextView mTitle;
        private TextView mSubTitle;


        UserInfoHolder(View v) {
            super(v);
            mIcon = v.findViewById(R.id.icon);
            mTitle = v.findViewById(R.id.title);
            mSubTitle = v.findViewById(R.id.sub_title);
        }
    }

}
