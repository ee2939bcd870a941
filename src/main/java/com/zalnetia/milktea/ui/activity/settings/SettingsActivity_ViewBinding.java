/*
 * Connects SettingsActivity to its layout. The constructor looks up the clear-cache, about and
 * logout rows, stores them in the activity's fields and sends their taps to the activity's onClick
 * through debouncing listeners. unbind clears those fields and listeners, and it throws if called
 * a second time.
 */
package com.zalnetia.milktea.ui.activity.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnetia.milktea.ui.view.PreferenceItemView;
import com.zalnetia.milktea.v2.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Kept so unbind can remove the listeners even after the activity's fields have been set to
   * null.
   */
  private View viewClearCache;

  private View viewAbout;

  private View viewLogout;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each row must exist in the layout and be a PreferenceItemView. Otherwise the lookup or the
    // cast fails with a message naming the field.
    view = Utils.findRequiredView(source, R.id.llv_clear_cache, "field 'llvClearCache' and method 'onClick'");
    target.llvClearCache = Utils.castView(view, R.id.llv_clear_cache, "field 'llvClearCache'", PreferenceItemView.class);
    viewClearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llv_about, "field 'llvAbout' and method 'onClick'");
    target.llvAbout = Utils.castView(view, R.id.llv_about, "field 'llvAbout'", PreferenceItemView.class);
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llv_logout, "field 'llvLogout' and method 'onClick'");
    target.llvLogout = Utils.castView(view, R.id.llv_logout, "field 'llvLogout'", PreferenceItemView.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llvClearCache = null;
    target.llvAbout = null;
    target.llvLogout = null;

    // Detaching the listeners removes the views' path back to the activity, since each listener
    // captures target.
    viewClearCache.setOnClickListener(null);
    viewClearCache = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
  }
}
