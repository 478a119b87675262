/*
 * Fills the text and check-mark fields of an organization row's ViewChildHolder by looking each
 * view up by id in the row's root view, and nulls those fields again on unbind.
 */
package io.valvadex.app.views.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.valvadex.app.R;

public class AccountListAdapter$ViewChildHolder_ViewBinding<T extends AccountListAdapter.ViewChildHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AccountListAdapter$ViewChildHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The lookup throws if the row has no view with this id or the view found is not a TextView.
    target.textViewOrg = Utils.findRequiredViewAsType(source, R.id.textViewOrg, "field 'textViewOrg'", TextView.class);
    target.imageViewCheck = Utils.findRequiredViewAsType(source, R.id.imageViewCheck, "field 'imageViewCheck'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // unbind sets target to null as its last step, so a second call stops here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textViewOrg = null;
    target.imageViewCheck = null;

    this.target = null;
  }
}
