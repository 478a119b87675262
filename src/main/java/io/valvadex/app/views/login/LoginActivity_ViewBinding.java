/*
 * Connects LoginActivity's fields and click handlers to the views of a layout, and unbind undoes
 * it. Every lookup tolerates a missing view: fields may end up null, and a listener is attached
 * only when its view exists, so either login layout can be bound. The layout container and the
 * login button both call login, and the cancel button calls cancle, each through a debouncing
 * listener that ignores rapid repeat taps. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package io.valvadex.app.views.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.valvadex.app.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * These views hold the listeners and are kept so unbind can detach them; each stays null when
   * its view was absent.
   */
  private View viewButtonLayout;

  private View viewButtonCancel;

  private View viewButtonLogin;

  /**
   * Searches source for each id, so the activity's content view must already be set.
   */
  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.viewLogo = source.findViewById(R.id.imageViewLogo);
    target.editTextEmail = Utils.findOptionalViewAsType(source, R.id.editTextEmail, "field 'editTextEmail'", EditText.class);
    target.editTextPassword = Utils.findOptionalViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
    // Looked up once and reused for both the field and the click listener.
    view = source.findViewById(R.id.buttonlayout);
    target.loginLayout = Utils.castView(view, R.id.buttonlayout, "field 'loginLayout'", RelativeLayout.class);
    if (view != null) {
      viewButtonLayout = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.login();
        }
      });
    }
    view = source.findViewById(R.id.buttonCancel);
    target.btnCancle = Utils.castView(view, R.id.buttonCancel, "field 'btnCancle'", Button.class);
    if (view != null) {
      viewButtonCancel = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.cancle();
        }
      });
    }
    view = source.findViewById(R.id.buttonLogin);
    target.btnAddAccount = Utils.castView(view, R.id.buttonLogin, "field 'btnAddAccount'", Button.class);
    if (view != null) {
      viewButtonLogin = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.login();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewLogo = null;
    target.editTextEmail = null;
    target.editTextPassword = null;
    target.loginLayout = null;
    target.btnCancle = null;
    target.btnAddAccount = null;

    // Removing the listeners stops the views from reaching the activity through them.
    if (viewButtonLayout != null) {
      viewButtonLayout.setOnClickListener(null);
      viewButtonLayout = null;
    }
    if (viewButtonCancel != null) {
      viewButtonCancel.setOnClickListener(null);
      viewButtonCancel = null;
    }
    if (viewButtonLogin != null) {
      viewButtonLogin.setOnClickListener(null);
      viewButtonLogin = null;
    }

    // Clearing target marks the binding as released, which the check at the top of unbind
    // enforces.
    this.target = null;
  }
}
