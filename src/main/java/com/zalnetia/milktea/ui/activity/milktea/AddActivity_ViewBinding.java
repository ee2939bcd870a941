/*
 * Binds AddActivity's fields to the views in its layout and routes clicks on the add-material
 * button, the photo field, the photo view and the delete button to AddActivity.onClick. The
 * constructor does all lookups, and unbind undoes them once.
 */
package com.zalnetia.milktea.ui.activity.milktea;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnetia.milktea.v2.R;

public class AddActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private AddActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View btnAddMaterialView;

  private View etPhoto1View;

  private View ivPhoto1View;

  private View btnDelView;

  public AddActivity_ViewBinding(final AddActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted field description if the view is missing or has
    // another type.
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.llMaterials = Utils.findRequiredViewAsType(source, R.id.ll_materials, "field 'llMaterials'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_add_material, "field 'btnAddMaterial' and method 'onClick'");
    target.btnAddMaterial = Utils.castView(view, R.id.btn_add_material, "field 'btnAddMaterial'", Button.class);
    btnAddMaterialView = view;
    // The debouncing listener drops clicks that come too close together before forwarding to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etMethod = Utils.findRequiredViewAsType(source, R.id.et_method, "field 'etMethod'", EditText.class);
    target.etAttention = Utils.findRequiredViewAsType(source, R.id.et_attention, "field 'etAttention'", EditText.class);
    view = Utils.findRequiredView(source, R.id.et_photo_1, "field 'etPhoto1' and method 'onClick'");
    target.etPhoto1 = Utils.castView(view, R.id.et_photo_1, "field 'etPhoto1'", EditText.class);
    etPhoto1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_photo_1, "field 'ivPhoto1' and method 'onClick'");
    target.ivPhoto1 = Utils.castView(view, R.id.iv_photo_1, "field 'ivPhoto1'", ImageView.class);
    ivPhoto1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_del, "field 'btnDel' and method 'onClick'");
    target.btnDel = Utils.castView(view, R.id.btn_del, "field 'btnDel'", Button.class);
    btnDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.llMaterials = null;
    target.btnAddMaterial = null;
    target.etMethod = null;
    target.etAttention = null;
    target.etPhoto1 = null;
    target.ivPhoto1 = null;
    target.btnDel = null;

    btnAddMaterialView.setOnClickListener(null);
    btnAddMaterialView = null;
    etPhoto1View.setOnClickListener(null);
    etPhoto1View = null;
    ivPhoto1View.setOnClickListener(null);
    ivPhoto1View = null;
    btnDelView.setOnClickListener(null);
    btnDelView = null;
  }
}
