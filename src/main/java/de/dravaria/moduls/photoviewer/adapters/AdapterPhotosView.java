/*
 * Supplies one PhotoItemFragment per ImagePhotoItem to a ViewPager, giving every page the same
 * user id.
 */
package de.dravaria.moduls.photoviewer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.dravaria.moduls.photoviewer.PhotoItemFragment;
import de.dravaria.moduls.photoviewer.models.ImagePhotoItem;

import java.util.ArrayList;
import java.util.List;

public class AdapterPhotosView extends FragmentPagerAdapter {

    private List<ImagePhotoItem> mItems;
    private String mUserId;

    public float getPageWidth() {
        return mPageWidth;
    }

    public void setPageWidth(float mPageWidth) {
        this.mPageWidth = mPageWidth;
    }

    /**
     * Held only for callers through getPageWidth and setPageWidth; it stays 0 until set.
     */
    private float mPageWidth;

    public AdapterPhotosView(FragmentManager fm, String userId, ArrayList<ImagePhotoItem> items){
        super(fm);
        // The list is kept as passed in, so the page count is whatever its size is when the pager
        // asks.
        mItems = items;
        mUserId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this for positions 0 to getCount() - 1 only.
        return PhotoItemFragment.newInstance(mItems.get(position), mUserId);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
