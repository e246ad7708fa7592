/*
 * Supplies the two tabs of another user's profile, passing the stored user id into each new
 * fragment: page 0 is UserInfoFragment and page 1 is UserGalleryFragment.
 */
package de.dravaria.moduls.profil.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.dravaria.FragmentTemplate;
import de.dravaria.moduls.profil.UserGalleryFragment;
import de.dravaria.moduls.profil.UserInfoFragment;

public class TabPagerUserProfileAdapter extends FragmentStatePagerAdapter {

    /**
     * Set once in the constructor and given to every fragment this adapter creates.
     */
    private String mUserId;

    public TabPagerUserProfileAdapter(FragmentManager fm, String userID) {
        super(fm);
        this.mUserId = userID;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentTemplate fragmentTemplate;
        switch (position) {
            case 0:
                fragmentTemplate = UserInfoFragment.newInstance(mUserId);
                break;
            case 1:
                fragmentTemplate = UserGalleryFragment.newInstance(mUserId);
                break;
            // getCount reports 2, one page per tab, so no other position is asked for.
            default:
                fragmentTemplate = UserInfoFragment.newInstance(mUserId);
        }
        return fragmentTemplate;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
