/*
 * Opens ActivityGallery from one of three source list types. Each method converts its entries to
 * ImagePhotoItem in order and puts the list, the user id and the start position under
 * ActivityGallery's keys. It puts them into a Bundle made by ActivityOptions.makeCustomAnimation,
 * attaches that Bundle to the intent as extras, and starts the activity.
 */
package de.dravaria.moduls.photoviewer.utils;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.dravaria.R;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.photoviewer.activitys.ActivityGallery;
import de.dravaria.moduls.photoviewer.models.ImagePhotoItem;
import de.dravaria.moduls.profil.model.ProfileGallery;

import java.util.ArrayList;
import java.util.List;

public class HelperOpenActivityGallery {

    private Context mContext;

    public HelperOpenActivityGallery(Context context){
        mContext = context;
    }

    public void openGalleryMatchen(List<ResponseUserInfo.ImagesBean> mItems, String mUserId, int position){
        Intent intent = new Intent(mContext, ActivityGallery.class);
        // This Bundle serves only as the extras container; startActivity gets no options argument,
        // so the transition comes from ActivityGallery's own overridePendingTransition.
        Bundle b = ActivityOptions.makeCustomAnimation(mContext,
                R.anim.anim_appear, R.anim.anim_appear_exit).toBundle();
        ArrayList<ImagePhotoItem> imagePhotoItems = new ArrayList<>();
        // Feed images keep title, description, update time, likes and liked state.
        for (ResponseUserInfo.ImagesBean mItem : mItems) {
            imagePhotoItems.add(new ImagePhotoItem(mItem.getId(), mItem.getTitle(), mItem.getDescription(), mItem.getSourceLink(), mItem.getUpdatedOn(), mItem.getLikes(), mItem.isLiked()));
        }
        b.putParcelableArrayList(ActivityGallery.IMAGE_PHOTO_ITEMS, imagePhotoItems);
        b.putString(ActivityGallery.USER_ID, mUserId);
        // The position indexes the converted list, which matches the source list one to one.
        b.putInt(ActivityGallery.IMAGE_PHOTO_POSITION, position);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }

    public void openGalleryMatchenUser(List<ProfileGallery> mItems, String mUserId, int position){
        Intent intent = new Intent(mContext, ActivityGallery.class);
        Bundle b = ActivityOptions.makeCustomAnimation(mContext,
                R.anim.anim_appear, R.anim.anim_appear_exit).toBundle();
        ArrayList<ImagePhotoItem> imagePhotoItems = new ArrayList<>();
        for (ProfileGallery mItem : mItems) {
            // Profile entries carry no title, description or update time here, so they get empty
            // strings and 0L.
            imagePhotoItems.add(new ImagePhotoItem(mItem.getId(), "", "", mItem.getPath(), 0L, mItem.getLikeCount(), mItem.isLiked()));
        }
        b.putParcelableArrayList(ActivityGallery.IMAGE_PHOTO_ITEMS, imagePhotoItems);
        b.putString(ActivityGallery.USER_ID, mUserId);
        b.putInt(ActivityGallery.IMAGE_PHOTO_POSITION, position);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }

    /**
     * Performs the same conversion and bundling as openGalleryMatchenUser.
     */
    public void openUserGallery(List<ProfileGallery> items, String mUserId, int position) {
        Intent intent = new Intent(mContext, ActivityGallery.class);
        Bundle b = ActivityOptions.makeCustomAnimation(mContext,
                R.anim.anim_appear, R.anim.anim_appear_exit).toBundle();
        ArrayList<ImagePhotoItem> imagePhotoItems = new ArrayList<>();
        for (ProfileGallery item : items) {
            imagePhotoItems.add(new ImagePhotoItem(item.getId(), "", "", item.getPath(), 0L, item.getLikeCount(), item.isLiked()));
        }
        b.putParcelableArrayList(ActivityGallery.IMAGE_PHOTO_ITEMS, imagePhotoItems);
        b.putString(ActivityGallery.USER_ID, mUserId);
        b.putInt(ActivityGallery.IMAGE_PHOTO_POSITION, position);
        intent.putExtras(b);
        mContext.startActivity(intent);
    }
}
