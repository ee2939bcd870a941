/*
 * Connects AboutActivity to its layout. The constructor finds each required view by id, stores it
 * in the activity's field, and routes the three clickable rows to the activity's onClick through
 * debouncing listeners. unbind reverses this by clearing the activity's fields and removing the
 * listeners, and it may be called only once.
 */
package com.zalnetia.milktea.ui.activity.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnetia.milktea.ui.view.PreferenceItemView;
import com.zalnetia.milktea.v2.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Raw references to the clickable views are kept here so unbind can detach their listeners after
   * the activity's fields are nulled.
   */
  private View viewCheckNewVersion;

  private View viewFeedback;

  private View viewPrivacyPolicy;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and castView checks that the view really is a
    // PreferenceItemView. The description string names the field and method in that failure.
    view = Utils.findRequiredView(source, R.id.llv_check_new_version, "field 'llvCheckNewVersion' and method 'onClick'");
    target.llvCheckNewVersion = Utils.castView(view, R.id.llv_check_new_version, "field 'llvCheckNewVersion'", PreferenceItemView.class);
    viewCheckNewVersion = view;
    // The debouncing listener filters rapid repeat taps before onClick runs its own ClickFilter
    // check, so a tap must pass both.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llv_feedback, "field 'llvFeedback' and method 'onClick'");
    target.llvFeedback = Utils.castView(view, R.id.llv_feedback, "field 'llvFeedback'", PreferenceItemView.class);
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy' and method 'onClick'");
    target.tvPrivacyPolicy = Utils.castView(view, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy'", TextView.class);
    viewPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind hits the check above and throws, instead of
    // touching fields that are already null.
    this.target = null;

    target.llvCheckNewVersion = null;
    target.tvCurrentVersion = null;
    target.llvFeedback = null;
    target.tvPrivacyPolicy = null;

    viewCheckNewVersion.setOnClickListener(null);
    viewCheckNewVersion = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewPrivacyPolicy.setOnClickListener(null);
    viewPrivacyPolicy = null;
  }
}
