/*
 * Binds DetailFragment's annotated view fields to the views of its inflated layout, and routes
 * clicks on the avatar, nickname, favorite and rating views to its onClick. The constructor fills
 * the target's fields and keeps the four clickable views so that unbind can detach their
 * listeners. unbind clears every field and the target, and a second call fails.
 */
package com.zalnetia.milktea.ui.fragment.milktea;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gturedi.views.StatefulLayout;
import com.zalnetia.milktea.v2.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class DetailFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; the null check at the start of unbind relies on this.
     */
    private DetailFragment target;

    /**
     * The four clickable views are kept only so unbind can remove the listeners installed on them.
     */
    private View avatarView;
    private View nickNameView;
    private View favoriteView;
    private View ratingView;


    public DetailFragment_ViewBinding(final DetailFragment target, View source) {
        this.target = target;

        // A required lookup stops with an error naming the field when the layout lacks the id or
        // the view has another type.
        target.stateful = Utils.findRequiredViewAsType(source, R.id.stateful, "field 'stateful'", StatefulLayout.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        View view;
        // Each clickable view is looked up once and cast for its field. It is then stored for
        // unbind and given a debouncing listener that forwards to target.onClick.
        view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
        target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", CircleImageView.class);
        avatarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_nick_name, "field 'tvNickName' and method 'onClick'");
        target.tvNickName = Utils.castView(view, R.id.tv_nick_name, "field 'tvNickName'", TextView.class);
        nickNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvCreateDatetime = Utils.findRequiredViewAsType(source, R.id.tv_create_datetime, "field 'tvCreateDatetime'", TextView.class);
        target.tvMaterials = Utils.findRequiredViewAsType(source, R.id.tv_materials, "field 'tvMaterials'", TextView.class);
        target.tvMethod = Utils.findRequiredViewAsType(source, R.id.tv_method, "field 'tvMethod'", TextView.class);
        target.tvAttention = Utils.findRequiredViewAsType(source, R.id.tv_attention, "field 'tvAttention'", TextView.class);
        target.ivPhoto1 = Utils.findRequiredViewAsType(source, R.id.iv_photo_1, "field 'ivPhoto1'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_favorite, "field 'tvFavorite' and method 'onClick'");
        target.tvFavorite = Utils.castView(view, R.id.tv_favorite, "field 'tvFavorite'", TextView.class);
        favoriteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_rating, "field 'tvRating' and method 'onClick'");
        target.tvRating = Utils.castView(view, R.id.tv_rating, "field 'tvRating'", TextView.class);
        ratingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        DetailFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.stateful = null;
        target.tvName = null;
        target.ivAvatar = null;
        target.tvNickName = null;
        target.tvCreateDatetime = null;
        target.tvMaterials = null;
        target.tvMethod = null;
        target.tvAttention = null;
        target.ivPhoto1 = null;
        target.tvFavorite = null;
        target.tvRating = null;

        // Listeners are removed so the views no longer reach the fragment through them.
        avatarView.setOnClickListener(null);
        avatarView = null;
        nickNameView.setOnClickListener(null);
        nickNameView = null;
        favoriteView.setOnClickListener(null);
        favoriteView = null;
        ratingView.setOnClickListener(null);
        ratingView = null;
    }
}
