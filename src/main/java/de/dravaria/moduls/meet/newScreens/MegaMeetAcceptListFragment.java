/*
 * Shows one pager page for each stored mega-meet acceptance, followed by a final page. The user
 * ids are read from every MegaMeetAcceptModel row, an empty id is appended, and
 * MegaMeetAcceptListFragmentAdapter turns each id into a page. With no connection, an info message
 * is added on top as a child fragment. The open button adds the mega meet screen as a child, and
 * back replaces the whole screen with the user's own profile.
 */
package de.dravaria.moduls.meet.newScreens;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

public class MegaMeetAcceptListFragment extends FragmentTemplate {
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.openMegaMeet)
    View mOpenMegaMeet;

    private Unbinder mUnbinder;

    /**
     * The arguments bundle is empty; the fragment reads everything it needs from the database in
     * uiInit.
     */
    public static MegaMeetAcceptListFragment newInstance() {
        Bundle args = new Bundle();
        MegaMeetAcceptListFragment fragment = new MegaMeetAcceptListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_mega_meet_accept_list;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void uiInit(View root) {
        mUnbinder = ButterKnife.bind(this, root);

        // listAll returns every stored acceptance row. Rows deleted by
        // MegaMeetFragment.removeFromDB no longer appear the next time this screen is built.
        List<MegaMeetAcceptModel> list = MegaMeetAcceptModel.listAll(MegaMeetAcceptModel.class);
        List<String> listUserIds = new ArrayList<>();
        for (MegaMeetAcceptModel model : list) {
            listUserIds.add(model.getUserId());
        }
        // Empty id marks the last page, which opens the mega meet screen itself
        listUserIds.add("");

        // Example: stored ids "a" and "b" become ["a", "b", ""], which gives three pages, the last
        // one for the empty id. The child fragment manager is used because the pages live inside
        // this fragment.
        mViewPager.setAdapter(new MegaMeetAcceptListFragmentAdapter(getChildFragmentManager(), listUserIds));

        // The pager is still set up while offline; the no-internet message is only added over it
        // in the accept container.
        if(!new ConnectionHelper().isInternetConnected(getContext()))
            addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet)), R.id.mega_meet_accept_container);

    }

    @OnClick(R.id.openMegaMeet)
    void openMegaMeetHandler(){
        startMegaMeet();
    }

    private void startMegaMeet(){
        // This is the MegaMeetFragment from the de.dravaria.moduls.meet package, not the one in
        // this package, which is why the name is fully qualified.
        addChildFragment(de.dravaria.moduls.meet.MegaMeetFragment.newInstance(true), R.id.screen_mega_meet_contener);
    }

    @Override
    public void onBackPressed() {
        // isAdded guards the activity cast, since getActivity is null once the fragment is
        // detached.
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view bindings created by ButterKnife.bind in uiInit.
        mUnbinder.unbind();
    }
}
