/*
 * Binds wall posts to the item_wall layout the same way comments are bound: avatar loaded through
 * UserSession, nickname, post time relative to now, and text, with avatar and nickname clickable.
 */
package com.zalnetia.milktea.ui.adapter;

import android.content.Context;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.model.WallItem;
import com.zalnetia.milktea.v2.R;

public class WallAdapter extends BaseQuickAdapter {

    private Context context;

    public WallAdapter(Context context) {
        super(R.layout.item_wall);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertWall(helper, (WallItem) item);
    }

    protected void convertWall(BaseViewHolder helper, WallItem wallItem) {
        // getUser() is used without a null check, so every WallItem reaching the list needs an
        // attached user.
        UserSession.loadAvatar(context, helper.getView(R.id.iv_avatar), wallItem.getUser().getAvatar());

        helper.setText(R.id.tv_nick_name, wallItem.getUser().getNickName());
        helper.setText(R.id.tv_create_datetime, TimeUtils.getFriendlyTimeSpanByNow(wallItem.getCreateDatetime()));
        helper.setText(R.id.tv_content, wallItem.getContent());

        // These child click registrations let the list's owner react to taps on the author's
        // avatar or name separately from taps on the whole row.
        helper.addOnClickListener(R.id.iv_avatar);
        helper.addOnClickListener(R.id.tv_nick_name);
    }
}
