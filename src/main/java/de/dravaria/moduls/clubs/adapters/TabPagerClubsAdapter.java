/*
 * Supplies three tab pages: the clubs list, the favorites list (created with false) and the
 * want-to-go list. A fresh fragment is built for each position the pager asks for, and
 * POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
 */
package de.dravaria.moduls.clubs.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.dravaria.FragmentTemplate;
import de.dravaria.moduls.clubs.ClubsFragment;
import de.dravaria.moduls.favolocations.FavorFragment;
import de.dravaria.moduls.wanttogo.WantGoFragment;

public class TabPagerClubsAdapter extends FragmentStatePagerAdapter {

    public TabPagerClubsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        FragmentTemplate fragment = null;
        switch (position) {
            case 0:
                fragment = ClubsFragment.newInstance();
                break;
            case 1:
                // FavorFragment.newInstance gets false here.
                fragment = FavorFragment.newInstance(false);
                break;
            case 2:
                fragment = WantGoFragment.newInstance();
                break;
        }
        // Any position other than 0, 1 or 2 returns null.
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so the pager drops and recreates its
        // fragments on each data change.
        return POSITION_NONE;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        // Fixed at three, matching the three cases in getItem.
        return 3;
    }
}
