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
 * The lookups throw if fragment_your_match lacks bg, iconUser, login or skip.
 */
public class YourMatchFragment_ViewBinding<T extends YourMatchFragment> implements Unbinder {
  protected T target;

  private View loginView;

  private View skipView;

  @UiThread
  public YourMatchFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBg'", ImageView.class);
    target.mUserIcon = Utils.findRequiredViewAsType(source, R.id.iconUser, "field 'mUserIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.login, "method 'openProfile'");
    loginView = view;
    // Debounced taps keep one burst of taps from starting two profile navigations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "method 'openMatchen'");
    skipView = view;
    // The same debounce keeps skip from replacing the screen twice in one burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMatchen();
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

    // Both listeners are detached so neither view keeps target reachable after unbinding.
    loginView.setOnClickListener(null);
    loginView = null;

    skipView.setOnClickListener(null);
    skipView = null;

    this.target = null;
  }
}
