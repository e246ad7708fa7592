/*
 * Backs a ViewPager of contact cards: instantiateItem inflates contacts_pager_item for the Friend
 * at each position and fills in name, age, party count and online state. It then starts a Glide
 * load of the profile image from the server, sending the user's token header. The inflated view
 * itself is the page key, which isViewFromObject compares by identity and destroyItem removes.
 * Taps leave through the two callback interfaces: the profile icon reports the friend's id, and
 * the avatar reports the page position.
 */
package de.dravaria.moduls.contacts.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.contacts.model.Friend;
import de.dravaria.utils.BirthdayUtil;
import de.dravaria.utils.SettingsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * After construction this holds the caller's list itself, not a copy, so the initial ArrayList
     * is dropped. getCount reads its size live, and a caller that changes the list must tell the
     * pager through notifyDataSetChanged.
     */
    public List<Friend> mItems = new ArrayList<>();
    private OnUserProfile mOnUserProfile;
    private OnClick mOnClick;
    /**
     * Supplies the token type and access token sent with each profile image request.
     */
    private SettingsHelper mSettingsHelper;

    /**
     * Only the fragment's context is kept, and the inflater and SettingsHelper come from it here,
     * so the fragment must be attached when the adapter is built.
     */
    public CustomPagerAdapter(Fragment context, List<Friend> items, OnUserProfile listener, OnClick listenerClick) {
        mContext = context.getContext();
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSettingsHelper = new SettingsHelper(mContext);
        mItems = items;
        mOnUserProfile = listener;
        mOnClick = listenerClick;

    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    public List<Friend> getItems() {
        return mItems;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.contacts_pager_item, container, false);


        final ImageView user_profile = itemView.findViewById(R.id.user_profile);
        ImageView userImage = itemView.findViewById(R.id.iv_ava);
        TextView user = itemView.findViewById(R.id.tv_name);
        TextView date = itemView.findViewById(R.id.tv_year);
        TextView tv_partys = itemView.findViewById(R.id.tv_partys);
        TextView online = itemView.findViewById(R.id.tv_online);
        ImageView iv_online = itemView.findViewById(R.id.iv_online);

        // A null entry still yields an empty card that is added to the container.
        final Friend item = mItems.get(position);

        if (item != null) {

            // The last name is appended after a space only when both parts are valid. For example,
            // "Anna" with a last name of "null" shows just "Anna".
            if (isValid(item.getName())) {

                String name = item.getName();

                if (isValid(item.getLastName())) {
                    name += " " + item.getLastName();
                }
                user.setText(name);
            }
            if (isValid(item.getBirthday())) {
                // init date from timestamp
                Date curDate = new Date();
                // The birthday is held as a millisecond timestamp string. A non-numeric value
                // makes parseLong throw NumberFormatException out of instantiateItem.
                curDate.setTime(Long.parseLong(item.getBirthday()));
                int age = getYearsOld(curDate.getTime());

                // A negative result leaves tv_year with its layout text.
                if (age >= 0) {
                    date.setText(String.valueOf(age) + " " + mContext.getString(R.string.years_old));
                }
            }

            // party count
            if (item.getParty() != 0) {
                // The count is joined with the localized label, so 3 becomes "3 " followed by the
                // contact_item_evets string. A count of zero leaves the field untouched.
                tv_partys.setText(String.valueOf(item.getParty() + " " + mContext.getString(R.string.contact_item_evets)));
            }
            // has status(online)
            if (item.isStatus()) {
                iv_online.setImageResource(R.mipmap.online_icon);
                online.setText(mContext.getString(R.string.online));
            } else {
                iv_online.setImageResource(R.mipmap.offline_icon);
                online.setText(mContext.getString(R.string.offline));
            }

            // load image
            getProfileImage(item.getId(), userImage);

            user_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnUserProfile.onUserProfile(item.getId());
                }
            });

            userImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning false leaves the long press unconsumed. The short click below
                    // reports the position through OnClick.onLongClick.
                    return false;
                }
            });

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClick.onLongClick(position);
                }
            });

        }

        // PagerAdapter expects the page to be in the container before it is returned as the key.
        container.addView(itemView);

        return itemView;
    }

    /**
     * Converts the timestamp to a Date and returns BirthdayUtil.getDiffYears between it and
     * BirthdayUtil's current date.
     */
    private int getYearsOld(long birthdayDateTimestamp) {

        final Date currentDate = BirthdayUtil.getNowDate();
        final Date birthdayDate = BirthdayUtil.getDateFromTimestamp(birthdayDateTimestamp);
        return BirthdayUtil.getDiffYears(birthdayDate, currentDate);
    }

    private void getProfileImage(String userId, ImageView imageView) {

        // Requests SERVER + "/api/users/<id>/profile-image" with an Authorization header of the
        // form "<tokenType> <accessToken>". The header string is built on every bind, so it uses
        // whatever token is stored at that moment.
        GlideUrl glideUrl = new GlideUrl(
                ConstantURL.SERVER + "/api/users/" + userId + "/profile-image",
                new LazyHeaders.Builder()
                        .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                        .build());
        Glide
                .with(mContext)
                .load(glideUrl)
                .into(imageView);
    }

    private boolean isValid(String value) {
        // Rejects null, empty, and any text ending in "null", such as "null" or "Max null".
        return (value != null && !value.isEmpty() && !value.endsWith("null"));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Assumes the root of contacts_pager_item is a LinearLayout; any other root type throws
        // ClassCastException here.
        container.removeView((LinearLayout) object);
    }

    public interface OnUserProfile {
        void onUserProfile(String userId);
    }

    public interface OnClick {
        void onLongClick(int position);
    }

}
