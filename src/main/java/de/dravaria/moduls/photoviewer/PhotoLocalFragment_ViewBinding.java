package de.dravaria.moduls.photoviewer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.dravaria.R;

/**
 * Binds the photo and root views only. No click handlers are set, so unbind just clears the two
 * fields.
 */
public class PhotoLocalFragment_ViewBinding<T extends PhotoLocalFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PhotoLocalFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mImageView'", ImageView.class);
    target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImageView = null;
    target.mRoot = null;

    this.target = null;
  }
}
