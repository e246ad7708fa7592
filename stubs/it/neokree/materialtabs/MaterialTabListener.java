// Stand-in for the MaterialTabs library's MaterialTabListener (it.neokree.materialtabs).
package it.neokree.materialtabs;

public interface MaterialTabListener {

    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
