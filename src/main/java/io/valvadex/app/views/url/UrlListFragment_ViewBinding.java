/*
 * Binds the fragment's pull-to-refresh list and last-update label from its root view by resource
 * id, and clears both in unbind. Unbind can run only once, because it nulls target and a repeated
 * call throws IllegalStateException.
 */
package io.valvadex.app.views.url;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.valvadex.app.R;

public class UrlListFragment_ViewBinding<T extends UrlListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UrlListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listViewUrlList, "field 'listView'", PullToRefreshListView.class);
    target.textViewLastUpdate = Utils.findRequiredViewAsType(source, R.id.textViewLastUpdate, "field 'textViewLastUpdate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.textViewLastUpdate = null;

    // Nulling target is what makes a second unbind hit the null check and throw.
    this.target = null;
  }
}
