/*
 * Binds `WelcomeActivity`'s view fields and routes clicks on the skip button and the ad area to
 * its `onClick`. The clickable views are kept in this object so `unbind` can detach their
 * listeners as well as clear the activity's fields.
 */
package com.zalnetia.milktea.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnetia.milktea.v2.R;

@SuppressWarnings("all")
public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View viewBtnSkip;

  private View viewLlAd;

  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, and its description names both for
    // the error message when the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'onClick'");
    target.btnSkip = Utils.castView(view, R.id.btn_skip, "field 'btnSkip'", Button.class);
    viewBtnSkip = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled. It works before the activity's own `ClickFilter`.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivAd = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'ivAd'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_ad, "field 'llAd' and method 'onClick'");
    target.llAd = Utils.castView(view, R.id.ll_ad, "field 'llAd'", LinearLayout.class);
    viewLlAd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second `unbind` throws, since the references below have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSkip = null;
    target.ivAd = null;
    target.llAd = null;

    // Removes the listeners, so the views no longer hold the activity through the anonymous
    // classes that call `target.onClick`.
    viewBtnSkip.setOnClickListener(null);
    viewBtnSkip = null;
    viewLlAd.setOnClickListener(null);
    viewLlAd = null;
  }
}
