/*
 * Butter Knife binding: the constructor finds swipeLayout and rvMilkTeas in the fragment's view
 * and assigns them to its fields; unbind sets those fields and the stored target to null.
 */
package com.zalnetia.milktea.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnetia.milktea.v2.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  public MainFragment_ViewBinding(MainFragment target, View view) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type.
    target.swipeLayout = Utils.findRequiredViewAsType(view, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.rvMilkTeas = Utils.findRequiredViewAsType(view, R.id.rv_milk_teas, "field 'rvMilkTeas'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.rvMilkTeas = null;
  }
}
