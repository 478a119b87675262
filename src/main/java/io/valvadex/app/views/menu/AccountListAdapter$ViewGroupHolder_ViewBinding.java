/*
 * Fills the four view fields of an account group row's ViewGroupHolder by looking each one up by
 * id in the row's root view, and nulls them all on unbind. Each lookup throws when its view is
 * missing, so the row layout must contain every id. A second unbind throws because target is
 * already null by then.
 */
package io.valvadex.app.views.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.valvadex.app.R;

public class AccountListAdapter$ViewGroupHolder_ViewBinding<T extends AccountListAdapter.ViewGroupHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AccountListAdapter$ViewGroupHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.textViewEmail = Utils.findRequiredViewAsType(source, R.id.textViewEmail, "field 'textViewEmail'", TextView.class);
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.buttonLogOut, "field 'btnLogout'", ImageButton.class);
    // These two are bound as plain View with no type check, since the adapter only sets their tag
    // and visibility.
    target.textViewLogin = Utils.findRequiredView(source, R.id.textViewLogin, "field 'textViewLogin'");
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textViewEmail = null;
    target.btnLogout = null;
    target.textViewLogin = null;
    target.progressBar = null;

    this.target = null;
  }
}
