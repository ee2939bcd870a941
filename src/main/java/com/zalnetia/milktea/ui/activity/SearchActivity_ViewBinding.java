/*
 * Connects `SearchActivity`'s annotated view fields to the inflated layout. The constructor looks
 * up each id in `source`, checks its type and assigns it. `unbind` drops those references again
 * and may run only once.
 */
package com.zalnetia.milktea.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gturedi.views.StatefulLayout;
import com.zalnetia.milktea.v2.R;
import com.xw.repo.XEditText;

@SuppressWarnings("all")
public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing or the view has
    // another type.
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'", XEditText.class);
    target.rvHistories = Utils.findRequiredViewAsType(source, R.id.rv_histories, "field 'rvHistories'", RecyclerView.class);
    target.stateful = Utils.findRequiredViewAsType(source, R.id.stateful, "field 'stateful'", StatefulLayout.class);
    target.rvMilkTeas = Utils.findRequiredViewAsType(source, R.id.rv_milk_teas, "field 'rvMilkTeas'", RecyclerView.class);
    target.llHistories = Utils.findRequiredViewAsType(source, R.id.ll_histories, "field 'llHistories'", LinearLayout.class);
    target.llMilkTeas = Utils.findRequiredViewAsType(source, R.id.ll_milk_teas, "field 'llMilkTeas'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second `unbind` throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etKeyword = null;
    target.rvHistories = null;
    target.stateful = null;
    target.rvMilkTeas = null;
    target.llHistories = null;
    target.llMilkTeas = null;
  }
}
