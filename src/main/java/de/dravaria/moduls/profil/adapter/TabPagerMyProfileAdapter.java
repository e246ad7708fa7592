/*
 * Supplies the two tabs of the signed-in user's profile: page 0 builds a fresh UserInfoFragment
 * and page 1 a MyGalleryFragment, each created new whenever the state pager asks. Any other
 * position falls back to the info fragment.
 */
package de.dravaria.moduls.profil.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.dravaria.FragmentTemplate;
import de.dravaria.moduls.profil.MyGalleryFragment;
import de.dravaria.moduls.profil.UserInfoFragment;

public class TabPagerMyProfileAdapter extends FragmentStatePagerAdapter {

    public TabPagerMyProfileAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        FragmentTemplate fragmentTemplate;
        switch (position) {
            case 0:
                fragmentTemplate = UserInfoFragment.newInstance();
                break;
            case 1:
                fragmentTemplate = MyGalleryFragment.newInstance();
                break;
            default:
                fragmentTemplate = UserInfoFragment.newInstance();
        }
        return fragmentTemplate;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two cases in getItem.
        return 2;
    }

}
