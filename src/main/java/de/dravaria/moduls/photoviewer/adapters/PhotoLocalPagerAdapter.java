/*
 * Pages through a list of Integer values, building one PhotoLocalFragment from each value in list
 * order.
 */
package de.dravaria.moduls.photoviewer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.dravaria.moduls.photoviewer.PhotoLocalFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoLocalPagerAdapter extends FragmentPagerAdapter {

    List<Integer> mImagesResList = new ArrayList<>();

    public PhotoLocalPagerAdapter(FragmentManager fm, List<Integer> imagesResList) {
        super(fm);
        // The constructor's list replaces the initial empty list, so getCount reflects the
        // caller's list.
        mImagesResList = imagesResList;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoLocalFragment.newInstance(mImagesResList.get(position));
    }

    @Override
    public int getCount() {
        return mImagesResList.size();
    }
}
