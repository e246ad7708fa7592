/*
 * Pager adapter that maps a list of user ids to pages; an empty id becomes the general mega meet
 * page.
 */
package de.dravaria.moduls.meet.newScreens;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MegaMeetAcceptListFragmentAdapter extends FragmentStatePagerAdapter {

    List<String> mUserListId = new ArrayList<>();

    public MegaMeetAcceptListFragmentAdapter(FragmentManager fm, List<String> userListId) {
        super(fm);
        // Keeps the caller's list reference, so the page count follows that list, including the
        // appended empty id.
        this.mUserListId = userListId;
    }


    @Override
    public Fragment getItem(int position) {
        // An empty id gives a de.dravaria.moduls.meet.MegaMeetFragment with no arguments. Any
        // other id gives this package's MegaMeetFragment for that user. A null entry would throw
        // on isEmpty.
        String userId = mUserListId.get(position);
        return userId.isEmpty() ? new de.dravaria.moduls.meet.MegaMeetFragment() : MegaMeetFragment.newInstance(userId);
    }

    @Override
    public int getCount() {
        return mUserListId.size();
    }
}
