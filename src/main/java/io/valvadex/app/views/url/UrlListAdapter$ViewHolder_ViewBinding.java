/*
 * Binds the four views of a UrlListAdapter.ViewHolder: the constructor finds each view by id in
 * the row and assigns it to the holder's field, naming that field in the error if a required view
 * is absent. unbind sets those fields and the target to null, and a second unbind throws
 * IllegalStateException.
 */
package io.valvadex.app.views.url;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.valvadex.app.R;

public class UrlListAdapter$ViewHolder_ViewBinding<T extends UrlListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public UrlListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imageIcon = Utils.findRequiredViewAsType(source, R.id.imageIcon, "field 'imageIcon'", ImageView.class);
    target.textViewUrlName = Utils.findRequiredViewAsType(source, R.id.textViewUrlName, "field 'textViewUrlName'", TextView.class);
    target.textViewUrl = Utils.findRequiredViewAsType(source, R.id.textViewURL, "field 'textViewUrl'", TextView.class);
    target.textViewRespTime = Utils.findRequiredViewAsType(source, R.id.textViewRespTime, "field 'textViewRespTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageIcon = null;
    target.textViewUrlName = null;
    target.textViewUrl = null;
    target.textViewRespTime = null;

    this.target = null;
  }
}
