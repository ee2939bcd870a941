/*
 * Wires the views of MyFragment's layout into its fields and sends clicks on eight views to its
 * single onClick method, then undoes this in unbind. The constructor looks up each view by id,
 * casts the five that back fields to their widget types, and keeps every clicked view in a private
 * field so unbind can later detach its listener. The constructor runs once per inflated view, and
 * unbind may run only once, since it clears target and throws on a second call.
 */
package com.zalnetia.milktea.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnetia.milktea.v2.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bindings; it is set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  private MyFragment target;

  /**
   * Each of these views is kept only so unbind can remove its click listener; the last three have
   * no matching field on the target.
   */
  private View avatarView;
  private View loginButtonView;
  private View userInfoView;
  private View phoneView;
  private View nickNameView;
  private View publishByMeView;
  private View favoritesView;
  private View settingsView;

  public MyFragment_ViewBinding(MyFragment target, View view) {
    this.target = target;

    View avatar;
    // findRequiredView throws if the id is not in the layout, and the description string names the
    // field and method in that error.
    avatar = Utils.findRequiredView(view, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = Utils.castView(avatar, R.id.iv_avatar, "field 'ivAvatar'", CircleImageView.class);
    avatarView = avatar;
    // Every listener forwards to the same onClick, which must tell the views apart by id; the
    // debouncing listener filters repeated clicks before calling doClick.
    avatar.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View loginButton;
    loginButton = Utils.findRequiredView(view, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(loginButton, R.id.btn_login, "field 'btnLogin'", Button.class);
    loginButtonView = loginButton;
    loginButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View userInfo;
    userInfo = Utils.findRequiredView(view, R.id.ll_user_info, "field 'llUserInfo' and method 'onClick'");
    target.llUserInfo = Utils.castView(userInfo, R.id.ll_user_info, "field 'llUserInfo'", LinearLayout.class);
    userInfoView = userInfo;
    userInfo.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View phone;
    phone = Utils.findRequiredView(view, R.id.tv_phone_personal, "field 'tvPhonePersonal' and method 'onClick'");
    target.tvPhonePersonal = Utils.castView(phone, R.id.tv_phone_personal, "field 'tvPhonePersonal'", TextView.class);
    phoneView = phone;
    phone.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View nickName;
    nickName = Utils.findRequiredView(view, R.id.tv_nick_name, "field 'tvNickName' and method 'onClick'");
    target.tvNickName = Utils.castView(nickName, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
    nickNameView = nickName;
    nickName.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These three rows are bound for clicks only, so just the listener is set and no field on the
    // target is assigned.
    View publishByMe = Utils.findRequiredView(view, R.id.llv_publish_by_me, "method 'onClick'");
    publishByMeView = publishByMe;
    publishByMe.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View favorites = Utils.findRequiredView(view, R.id.llv_favorites, "method 'onClick'");
    favoritesView = favorites;
    favorites.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View settings = Utils.findRequiredView(view, R.id.llv_settings, "method 'onClick'");
    settingsView = settings;
    settings.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MyFragment target = this.target;
    // A second unbind finds target already null and fails at once instead of touching fields that
    // were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from keeping the old views reachable after its view is
    // gone.
    target.ivAvatar = null;
    target.btnLogin = null;
    target.llUserInfo = null;
    target.tvPhonePersonal = null;
    target.tvNickName = null;

    // The anonymous listeners capture target, so removing them cuts the link between these views
    // and the fragment.
    avatarView.setOnClickListener(null);
    avatarView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    userInfoView.setOnClickListener(null);
    userInfoView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    nickNameView.setOnClickListener(null);
    nickNameView = null;
    publishByMeView.setOnClickListener(null);
    publishByMeView = null;
    favoritesView.setOnClickListener(null);
    favoritesView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
  }
}
