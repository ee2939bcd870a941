/*
 * Binds the activity's annotated fields to views found in the given source view and wires both
 * buttons' clicks to ForgottenPasswordActivity.onClick. The constructor looks up each required
 * view by id and casts it to the declared type. It keeps the two button views so unbind can detach
 * their listeners later. unbind may run only once; it clears the activity's fields and the
 * listeners so the views are no longer referenced.
 */
package com.zalnetia.milktea.ui.activity.password;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnetia.milktea.v2.R;
import com.xw.repo.XEditText;

public class ForgottenPasswordActivity_ViewBinding implements Unbinder {
  private ForgottenPasswordActivity target;

  private View viewBtnSend;

  private View viewBtnNext;

  public ForgottenPasswordActivity_ViewBinding(final ForgottenPasswordActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with a message naming the field if the layout lacks the id or the
    // view has a different type.
    target.etMobileNumber = Utils.findRequiredViewAsType(source, R.id.et_mobile_number, "field 'etMobileNumber'", XEditText.class);
    target.etVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'etVerificationCode'", XEditText.class);
    // The button view is also kept in viewBtnSend, because unbind needs it after the target's
    // field is nulled.
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onClick'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    viewBtnSend = view;
    // The debouncing listener forwards the click to the activity's onClick, which then applies
    // ClickFilter as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", XEditText.class);
    target.etPasswordRepeat = Utils.findRequiredViewAsType(source, R.id.et_password_repeat, "field 'etPasswordRepeat'", XEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvMobileNumber = Utils.findRequiredViewAsType(source, R.id.tv_mobile_number, "field 'tvMobileNumber'", TextView.class);
    target.tvVerificationCode = Utils.findRequiredViewAsType(source, R.id.tv_verification_code, "field 'tvVerificationCode'", TextView.class);
    target.tvPassword = Utils.findRequiredViewAsType(source, R.id.tv_password, "field 'tvPassword'", TextView.class);
    target.tvPasswordRepeat = Utils.findRequiredViewAsType(source, R.id.tv_password_repeat, "field 'tvPasswordRepeat'", TextView.class);
  }

  @Override
  public void unbind() {
    ForgottenPasswordActivity target = this.target;
    // A second call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMobileNumber = null;
    target.etVerificationCode = null;
    target.btnSend = null;
    target.etPassword = null;
    target.etPasswordRepeat = null;
    target.btnNext = null;
    target.tvMobileNumber = null;
    target.tvVerificationCode = null;
    target.tvPassword = null;
    target.tvPasswordRepeat = null;

    // Listeners are removed through the kept views, since the target's button fields were already
    // cleared above.
    viewBtnSend.setOnClickListener(null);
    viewBtnSend = null;
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
  }
}
