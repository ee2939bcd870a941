/*
 * Binds WallFragment's swipe layout, list, text box and post button from its layout, and sends
 * post-button clicks to the fragment's onClick through a debouncing listener. unbind clears these
 * fields and the button's listener, and throws if it is called a second time.
 */
package com.zalnetia.milktea.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnetia.milktea.v2.R;

public class WallFragment_ViewBinding implements Unbinder {
  private WallFragment target;

  /**
   * Kept only so unbind can remove the button's listener.
   */
  private View btnWallView;

  public WallFragment_ViewBinding(WallFragment target, View view) {
    this.target = target;

    // findRequiredViewAsType finds and casts in one step, and throws if the id is missing or the
    // view has another type.
    target.swipeLayout = Utils.findRequiredViewAsType(view, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.rvWalls = Utils.findRequiredViewAsType(view, R.id.rv_walls, "field 'rvWalls'", RecyclerView.class);
    target.etContent = Utils.findRequiredViewAsType(view, R.id.et_content, "field 'etContent'", EditText.class);
    View btnWall;
    btnWall = Utils.findRequiredView(view, R.id.btn_wall, "field 'btnWall' and method 'onClick'");
    target.btnWall = Utils.castView(btnWall, R.id.btn_wall, "field 'btnWall'", Button.class);
    btnWallView = btnWall;
    btnWall.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WallFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.rvWalls = null;
    target.etContent = null;
    target.btnWall = null;

    btnWallView.setOnClickListener(null);
    btnWallView = null;
  }
}
