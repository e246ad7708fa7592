package de.dravaria.moduls.meet.newScreens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.dravaria.R;

/**
 * The view lookups throw if the layout lacks bg, iconUser or login, so those ids must stay in
 * fragment_mega_meet.
 */
public class MegaMeetFragment_ViewBinding<T extends MegaMeetFragment> implements Unbinder {
  protected T target;

  private View loginView;

  @UiThread
  public MegaMeetFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBg'", ImageView.class);
    target.mUserIcon = Utils.findRequiredViewAsType(source, R.id.iconUser, "field 'mUserIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.login, "method 'openProfile'");
    loginView = view;
    // The debouncing listener drops rapid repeat taps, so openProfile does not run twice for one
    // burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfile();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBg = null;
    target.mUserIcon = null;

    // Detaching the listener drops the view's reference to target, so the fragment can be
    // collected.
    loginView.setOnClickListener(null);
    loginView = null;

    this.target = null;
  }
}
