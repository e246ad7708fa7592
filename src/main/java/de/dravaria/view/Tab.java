/*
 * Wraps a MaterialTabHost inflated from tab_in_login. addTabs creates one tab per title, with this
 * view as the tab listener. When a tab is selected, it is marked in the host and its position is
 * passed to the optional ListenerTab. Reselecting or unselecting a tab does nothing.
 */
package de.dravaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.dravaria.R;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class Tab extends LinearLayout implements MaterialTabListener {


    private ListenerTab listenerTab;
    private MaterialTabHost mTabHost;
    private Context mContext;

    public Tab(Context context) {
        super(context);
        mContext = context;
        initComponent();
    }

    public Tab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initComponent();
    }

    public Tab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Tab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initComponent();
    }

    public ListenerTab getListenerTab() {
        return listenerTab;
    }

    public void setListenerTab(ListenerTab listenerTab) {
        this.listenerTab = listenerTab;
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_in_login, this);
        mTabHost = findViewById(R.id.materialTabHost);
    }

    /**
     * Tabs are appended in argument order after any tabs added earlier; with no titles, nothing is
     * added.
     */
    public void addTabs(String... arratTitle) {
        for (int i = 0; i < arratTitle.length; i++)
            mTabHost.addTab(mTabHost.newTab().setText(arratTitle[i]).setTabListener(this));
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // The host is updated before the listener runs, so the listener sees the new tab already
        // selected.
        mTabHost.setSelectedNavigationItem(tab.getPosition());
        // The listener is optional; without it, a selection only updates the host.
        if (listenerTab != null)
            listenerTab.tabPosition(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    /**
     * Receives the position of each selected tab.
     */
    public interface ListenerTab {
        void tabPosition(int position);
    }
}
