/*
 * Binds the summary holder's up, down and paused count TextViews from a source view by resource id
 * when constructed, and clears them in unbind. Unbind can run once only: it nulls target, so a
 * second call throws IllegalStateException.
 */
package io.valvadex.app.views.url;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.valvadex.app.R;

public class UrlListFragment$SummaryViewHolder_ViewBinding<T extends UrlListFragment.SummaryViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public UrlListFragment$SummaryViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name is only used in the library's error message when the id is missing or
    // holds a view of another type.
    target.textViewUpTime = Utils.findRequiredViewAsType(source, R.id.textViewUpTime, "field 'textViewUpTime'", TextView.class);
    target.textViewDownTime = Utils.findRequiredViewAsType(source, R.id.textViewDownTime, "field 'textViewDownTime'", TextView.class);
    target.textViewPaused = Utils.findRequiredViewAsType(source, R.id.textViewPaused, "field 'textViewPaused'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textViewUpTime = null;
    target.textViewDownTime = null;
    target.textViewPaused = null;

    // Clearing target here is what makes a repeated unbind fail at the null check above.
    this.target = null;
  }
}
