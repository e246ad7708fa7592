// Stand-in for the MaterialTabs library's MaterialTabHost (it.neokree.materialtabs): a row of
// equally wide text tabs; the selected one is drawn fully opaque and underlined in the accent colour.
package it.neokree.materialtabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<>();
    private final Paint indicator = new Paint();
    private int selected = -1;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The indicator colour comes only from the theme's colorAccent, or blue when that is
        // unset; any colour attributes set on the view in XML are ignored here, while the
        // MaterialTabs library reads its colours from them.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        indicator.setColor(a.getColor(0, Color.BLUE));
        a.recycle();
    }

    public MaterialTab newTab() {
        return new MaterialTab(this);
    }

    public void addTab(MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        setSelectedNavigationItem(selected < 0 ? 0 : selected);
    }

    /** Marks the tab at this position as selected without telling any listener. */
    public void setSelectedNavigationItem(int position) {
        selected = position;
        for (MaterialTab tab : tabs) {
            tab.view.setAlpha(tab.position == position ? 1f : 0.6f);
        }
        invalidate();
    }

    void tapped(MaterialTab tab) {
        if (tab.position == selected) {
            tab.listener.onTabReselected(tab);
            return;
        }
        if (selected >= 0 && selected < tabs.size()) {
            MaterialTab old = tabs.get(selected);
            old.listener.onTabUnselected(old);
        }
        setSelectedNavigationItem(tab.position);
        tab.listener.onTabSelected(tab);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected >= 0 && selected < tabs.size()) {
            View v = tabs.get(selected).view;
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(v.getLeft(), getHeight() - height, v.getRight(), getHeight(), indicator);
        }
    }
}
