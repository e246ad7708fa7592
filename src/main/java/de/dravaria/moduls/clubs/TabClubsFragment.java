/*
 * Shows three club tabs (new events, favorites and want-to-go) in a ViewPager backed by
 * TabPagerClubsAdapter, with a MaterialTabHost kept in sync both ways. Picking a tab moves the
 * pager, and swiping a page selects the matching tab. The toolbar's left icon toggles the
 * navigation menu and its right icon opens the radar. Back always replaces this screen with the
 * profile.
 */
package de.dravaria.moduls.clubs;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.clubs.adapters.TabPagerClubsAdapter;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.radar.RadarFragment;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class TabClubsFragment extends FragmentTemplate implements MaterialTabListener {

    private TabPagerClubsAdapter mPagerAdapter;
    private MaterialTabHost mTabHost;
    private ViewPager mPager;
    /**
     * Page shown on setup by setCurrentTab; nothing shown changes it from 0.
     */
    private int mCurrentIndex = 0;

    public static TabClubsFragment newInstance() {
        return new TabClubsFragment();
    }

    @Override
    public int layoutId() {
        return R.layout.tab_clubs;
    }

    @Override
    public void onClick(View v) {

        // Both toolbar icons get this fragment as their listener in initToolbar.
        switch (v.getId()) {
            case R.id.back_id:
                ((Navigation) getActivity()).toggleMenu();
                break;

            case R.id.IconRight:
                if (isAdded()) {
                    ((Navigation) getActivity()).replaceFragment(RadarFragment.newInstance());
                }
                break;

            default:
                break;


        }
    }

    private void initToolbar(View root) {
        root.findViewById(R.id.title_back).setVisibility(View.INVISIBLE);
        ((TextView) root.findViewById(R.id.title)).setText(getString(R.string.clubs));
        ImageView mBackIcon = root.findViewById(R.id.back_id);
        mBackIcon.setImageResource(R.mipmap.icon_menu3x);
        mBackIcon.setOnClickListener(this);
        ((ImageView) root.findViewById(R.id.IconRight)).setImageResource(R.mipmap.icon_radar3x);
        root.findViewById(R.id.IconRight).setOnClickListener(this);
    }

    @Override
    public void uiInit(View root) {
        initToolbar(root);
        mTabHost = root.findViewById(R.id.materialTabHost);
        mPager = root.findViewById(R.id.tabPager);
        // Keeps one page on each side of the current one alive while paging.
        mPager.setOffscreenPageLimit(1);
        mPagerAdapter = new TabPagerClubsAdapter((getChildFragmentManager()));
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Refreshes the adapter on every page change, then moves the tab indicator to
                // match.
                mPagerAdapter.notifyDataSetChanged();
                mTabHost.setSelectedNavigationItem(position);
            }
        });
        // Tab positions are used directly as pager positions, so these titles must follow the
        // adapter's page order.
        addTabs(getString(R.string.new_events), getString(R.string.favorites_title_tab), getString(R.string.i_want_to_go_tab_title));
        setCurrentTab();
    }


    private void setCurrentTab() {

        // Posted with a 1 ms delay, so the page is selected after uiInit returns, on the looper of
        // the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(mCurrentIndex);
                mPagerAdapter.notifyDataSetChanged();
            }
        }, 1);

    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }

    /**
     * Each title becomes one tab in order, all using this fragment as their listener.
     */
    private void addTabs(String... arratTitle) {
        for (String anArratTitle : arratTitle) {
            mTabHost.addTab(
                    mTabHost.newTab()
                            .setText(anArratTitle)
                            .setTabListener(this));
        }
    }

    @Override
    public void onTabSelected(MaterialTab materialTab) {
        // Moves the pager; its page change listener then calls back into the tab host.
        mPager.setCurrentItem(materialTab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }
}
