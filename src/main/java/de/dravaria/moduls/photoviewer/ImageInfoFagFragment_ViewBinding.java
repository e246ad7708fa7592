package de.dravaria.moduls.photoviewer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.dravaria.R;

/**
 * Binds the fragment's photo and info back button and wires the click handler. unbind clears all
 * three again.
 */
public class ImageInfoFagFragment_ViewBinding<T extends ImageInfoFagFragment> implements Unbinder {
  protected T target;

  private View infoBackButtonView;

  @UiThread
  public ImageInfoFagFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mImageView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.infoBackButton, "field 'mInfoBackButton' and method 'clickOnInfoBackButton'");
    target.mInfoBackButton = view;
    infoBackButtonView = view;
    // A debouncing listener drops a click that follows right after another, so a quick double tap
    // does not call dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOnInfoBackButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImageView = null;
    target.mInfoBackButton = null;

    infoBackButtonView.setOnClickListener(null);
    infoBackButtonView = null;

    this.target = null;
  }
}
