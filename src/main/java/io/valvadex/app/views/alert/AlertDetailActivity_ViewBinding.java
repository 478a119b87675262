/*
 * Binds the views of an alert detail screen to fields of the target activity and sends their
 * clicks to its handler methods, then undoes all of it in unbind. The constructor looks up each id
 * under source; a view missing from the inflated layout leaves its field null, and a click
 * listener is attached only when the view was found. Each view that got a listener is also kept in
 * a private field, so unbind detaches exactly those. Tab host clicks go to tabClickListener, the
 * three portrait and three landscape scale buttons to scaleClickListener, and the export button to
 * exportClickListener.
 */
package io.valvadex.app.views.alert;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.valvadex.app.R;

public class AlertDetailActivity_ViewBinding<T extends AlertDetailActivity> implements Unbinder {
  /**
   * The activity being bound; set to null at the end of unbind, which is how a second unbind is
   * detected.
   */
  protected T target;

  /**
   * This and the following view fields hold only views that received a listener, and stay null for
   * views not found.
   */
  private View viewTabHost;

  private View viewScale0Portrait;

  private View viewScale1Portrait;

  private View viewScale2Portrait;

  private View viewScale0Landscape;

  private View viewScale1Landscape;

  private View viewScale2Landscape;

  private View viewExport;

  @UiThread
  public AlertDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.navigationBar = source.findViewById(R.id.navigationBar);
    // Returns null when the id is absent, and throws with the quoted field description if a view
    // is present but not a TextView.
    target.textViewTitle = Utils.findOptionalViewAsType(source, R.id.textViewTitle, "field 'textViewTitle'", TextView.class);
    view = source.findViewById(android.R.id.tabhost);
    // A null view passes through as null, while a view of the wrong type throws with the field
    // description; the listener below is then skipped for null.
    target.tabHost = Utils.castView(view, android.R.id.tabhost, "field 'tabHost'", TabHost.class);
    if (view != null) {
      viewTabHost = view;
      // The debouncing listener ignores a click that arrives before an earlier debounced click has
      // been released on the next main-thread pass, so a fast double tap calls the handler once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.tabClickListener(p0);
        }
      });
    }
    target.layoutTabHostBackground = source.findViewById(R.id.layoutTabHostBackground);
    target.scrollViewExtend = source.findViewById(R.id.scrollViewExtend);
    target.textViewAlertTime = Utils.findOptionalViewAsType(source, R.id.textViewAlertTime, "field 'textViewAlertTime'", TextView.class);
    target.textViewDescription = Utils.findOptionalViewAsType(source, R.id.textViewDescription, "field 'textViewDescription'", TextView.class);
    target.viewUpdateStatus = source.findViewById(R.id.textViewUpdateStatus);
    target.buttonAcknowledge = source.findViewById(R.id.buttonAcknowledge);
    target.layoutAcknowledged = source.findViewById(R.id.layoutAcknowledged);
    target.textViewEmail = Utils.findOptionalViewAsType(source, R.id.textViewEmail, "field 'textViewEmail'", TextView.class);
    target.textViewUpdateTime = Utils.findOptionalViewAsType(source, R.id.textViewUpdateTime, "field 'textViewUpdateTime'", TextView.class);
    target.viewVerticalCenter = source.findViewById(R.id.viewVerticalCenter);
    // Portrait and landscape variants are looked up alike; any not present in the inflated layout
    // stay null and receive no listener.
    target.layoutScaleButtons_Portrait = Utils.findOptionalViewAsType(source, R.id.layoutScaleButtons_Portrait, "field 'layoutScaleButtons_Portrait'", ViewGroup.class);
    view = source.findViewById(R.id.imageButtonScale0_Portrait);
    target.buttonScale0_Portrait = Utils.castView(view, R.id.imageButtonScale0_Portrait, "field 'buttonScale0_Portrait'", Button.class);
    if (view != null) {
      viewScale0Portrait = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // All six scale buttons share one handler, which receives the tapped view and must tell
          // the buttons apart from it.
          target.scaleClickListener(p0);
        }
      });
    }
    view = source.findViewById(R.id.imageButtonScale1_Portrait);
    target.buttonScale1_Portrait = Utils.castView(view, R.id.imageButtonScale1_Portrait, "field 'buttonScale1_Portrait'", Button.class);
    if (view != null) {
      viewScale1Portrait = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.scaleClickListener(p0);
        }
      });
    }
    view = source.findViewById(R.id.imageButtonScale2_Portrait);
    target.buttonScale2_Portrait = Utils.castView(view, R.id.imageButtonScale2_Portrait, "field 'buttonScale2_Portrait'", Button.class);
    if (view != null) {
      viewScale2Portrait = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.scaleClickListener(p0);
        }
      });
    }
    target.layoutScaleButtons_Landscape = Utils.findOptionalViewAsType(source, R.id.layoutScaleButtons_Landscape, "field 'layoutScaleButtons_Landscape'", ViewGroup.class);
    view = source.findViewById(R.id.imageButtonScale0_Landscape);
    target.buttonScale0_Landscape = Utils.castView(view, R.id.imageButtonScale0_Landscape, "field 'buttonScale0_Landscape'", Button.class);
    if (view != null) {
      viewScale0Landscape = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.scaleClickListener(p0);
        }
      });
    }
    view = source.findViewById(R.id.imageButtonScale1_Landscape);
    target.buttonScale1_Landscape = Utils.castView(view, R.id.imageButtonScale1_Landscape, "field 'buttonScale1_Landscape'", Button.class);
    if (view != null) {
      viewScale1Landscape = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.scaleClickListener(p0);
        }
      });
    }
    view = source.findViewById(R.id.imageButtonScale2_Landscape);
    target.buttonScale2_Landscape = Utils.castView(view, R.id.imageButtonScale2_Landscape, "field 'buttonScale2_Landscape'", Button.class);
    if (view != null) {
      viewScale2Landscape = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.scaleClickListener(p0);
        }
      });
    }
    target.layoutTabButtons_Landscape = Utils.findOptionalViewAsType(source, R.id.layoutTabButtons_Landscape, "field 'layoutTabButtons_Landscape'", ViewGroup.class);
    // The landscape tab buttons are bound by type only; no click listener is set for them here.
    target.buttonCPU_Landscape = Utils.findOptionalViewAsType(source, R.id.imageButtonCPU, "field 'buttonCPU_Landscape'", Button.class);
    target.buttonMemory_Landscape = Utils.findOptionalViewAsType(source, R.id.imageButtonMemory, "field 'buttonMemory_Landscape'", Button.class);
    target.buttonDisk_Landscape = Utils.findOptionalViewAsType(source, R.id.imageButtonDisk, "field 'buttonDisk_Landscape'", Button.class);
    target.buttonNetwork_Landscape = Utils.findOptionalViewAsType(source, R.id.imageButtonNetwork, "field 'buttonNetwork_Landscape'", Button.class);
    target.textViewInfo = Utils.findOptionalViewAsType(source, R.id.tv_server_info, "field 'textViewInfo'", TextView.class);
    // Bound with a plain lookup; its null check is on the target field itself, and that same view
    // is recorded for unbind.
    target.buttonExport = source.findViewById(R.id.buttonExport);
    if (target.buttonExport != null) {
      viewExport = target.buttonExport;
      target.buttonExport.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.exportClickListener(p0);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each bound field lets the activity drop its references to these views.
    target.navigationBar = null;
    target.textViewTitle = null;
    target.tabHost = null;
    target.layoutTabHostBackground = null;
    target.scrollViewExtend = null;
    target.textViewAlertTime = null;
    target.textViewDescription = null;
    target.viewUpdateStatus = null;
    target.buttonAcknowledge = null;
    target.layoutAcknowledged = null;
    target.textViewEmail = null;
    target.textViewUpdateTime = null;
    target.viewVerticalCenter = null;
    target.layoutScaleButtons_Portrait = null;
    target.buttonScale0_Portrait = null;
    target.buttonScale1_Portrait = null;
    target.buttonScale2_Portrait = null;
    target.layoutScaleButtons_Landscape = null;
    target.buttonScale0_Landscape = null;
    target.buttonScale1_Landscape = null;
    target.buttonScale2_Landscape = null;
    target.layoutTabButtons_Landscape = null;
    target.buttonCPU_Landscape = null;
    target.buttonMemory_Landscape = null;
    target.buttonDisk_Landscape = null;
    target.buttonNetwork_Landscape = null;
    target.textViewInfo = null;
    target.buttonExport = null;

    // Listeners are cleared only on the views that received one in the constructor, and each
    // reference is dropped afterwards.
    if (viewTabHost != null) {
      viewTabHost.setOnClickListener(null);
      viewTabHost = null;
    }
    if (viewScale0Portrait != null) {
      viewScale0Portrait.setOnClickListener(null);
      viewScale0Portrait = null;
    }
    if (viewScale1Portrait != null) {
      viewScale1Portrait.setOnClickListener(null);
      viewScale1Portrait = null;
    }
    if (viewScale2Portrait != null) {
      viewScale2Portrait.setOnClickListener(null);
      viewScale2Portrait = null;
    }
    if (viewScale0Landscape != null) {
      viewScale0Landscape.setOnClickListener(null);
      viewScale0Landscape = null;
    }
    if (viewScale1Landscape != null) {
      viewScale1Landscape.setOnClickListener(null);
      viewScale1Landscape = null;
    }
    if (viewScale2Landscape != null) {
      viewScale2Landscape.setOnClickListener(null);
      viewScale2Landscape = null;
    }
    if (viewExport != null) {
      viewExport.setOnClickListener(null);
      viewExport = null;
    }

    // Cleared last, so every earlier step could still reach the activity.
    this.target = null;
  }
}
