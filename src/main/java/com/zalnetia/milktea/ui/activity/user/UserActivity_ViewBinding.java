/*
 * Connects UserActivity's annotated fields and click handler to its inflated layout. The
 * constructor looks up the avatar and three row views by id in source and casts them into the
 * activity's fields. It also routes each row's clicks through a DebouncingOnClickListener to
 * UserActivity.onClick. unbind reverses this by clearing the activity's fields and the row
 * listeners, and may run only once per binding.
 */
package com.zalnetia.milktea.ui.activity.user;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnetia.milktea.ui.view.PreferenceItemView;
import com.zalnetia.milktea.v2.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserActivity_ViewBinding implements Unbinder {
    /**
     * Set until unbind runs; null afterwards marks the bindings as cleared.
     */
    private UserActivity target;

    /**
     * Row views are kept here so unbind can detach their listeners after the activity's fields are
     * nulled.
     */
    private View nickNameView;
    private View pointsSumView;
    private View publishByMeView;

    public UserActivity_ViewBinding(final UserActivity target, View source) {
        this.target = target;

        View view;
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", CircleImageView.class);
        // The description names both the field and the handler and is used in the error raised
        // when the id is not found in source.
        view = Utils.findRequiredView(source, R.id.llv_nick_name, "field 'llvNickName' and method 'onClick'");
        target.llvNickName = Utils.castView(view, R.id.llv_nick_name, "field 'llvNickName'", PreferenceItemView.class);
        nickNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llv_points_sum, "field 'llvPointsSum' and method 'onClick'");
        target.llvPointsSum = Utils.castView(view, R.id.llv_points_sum, "field 'llvPointsSum'", PreferenceItemView.class);
        pointsSumView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.llv_publish_by_me, "field 'llvPublishByMe' and method 'onClick'");
        target.llvPublishByMe = Utils.castView(view, R.id.llv_publish_by_me, "field 'llvPublishByMe'", PreferenceItemView.class);
        publishByMeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        UserActivity target = this.target;
        if (target == null) {
            // A second unbind call fails here instead of touching views already set to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivAvatar = null;
        target.llvNickName = null;
        target.llvPointsSum = null;
        target.llvPublishByMe = null;

        nickNameView.setOnClickListener(null);
        nickNameView = null;

        pointsSumView.setOnClickListener(null);
        pointsSumView = null;

        publishByMeView.setOnClickListener(null);
        publishByMeView = null;
    }
}
