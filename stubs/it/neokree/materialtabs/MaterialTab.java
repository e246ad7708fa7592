// Stand-in for the MaterialTabs library's MaterialTab (it.neokree.materialtabs): one text tab of a
// MaterialTabHost. A tap is handed to the host, which tells the tab's listener.
package it.neokree.materialtabs;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MaterialTab implements View.OnClickListener {

    final TextView view;
    MaterialTabListener listener;
    int position;
    private final MaterialTabHost host;

    MaterialTab(MaterialTabHost host) {
        this.host = host;
        view = new TextView(host.getContext());
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(true);
        int padding = (int) (12 * host.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(this);
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        host.tapped(this);
    }
}
