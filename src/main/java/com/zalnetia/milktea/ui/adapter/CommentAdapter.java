/*
 * Binds each comment in a BaseQuickAdapter list to the item_comment layout. convert casts the
 * untyped item to Comment, and convertComment fills in the avatar, nickname, post time relative to
 * now, and text.
 */
package com.zalnetia.milktea.ui.adapter;

import android.content.Context;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalnetia.milktea.util.session.UserSession;
import com.zalnetia.milktea.model.Comment;
import com.zalnetia.milktea.v2.R;

/**
 * 评论适配器
 */
public class CommentAdapter extends BaseQuickAdapter {

    private Context context;

    public CommentAdapter(Context context) {
        super(R.layout.item_comment);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be Comment instances; any other type fails this cast with a
        // ClassCastException.
        convertComment(helper, (Comment) item);
    }

    protected void convertComment(BaseViewHolder helper, Comment comment) {

        // getUser() is used without a null check, so each comment in the list needs an attached
        // user.
        UserSession.loadAvatar(context, helper.getView(R.id.iv_avatar), comment.getUser().getAvatar());
        helper.setText(R.id.tv_nick_name, comment.getUser().getNickName());
        helper.setText(R.id.tv_create_datetime, TimeUtils.getFriendlyTimeSpanByNow(comment.getCreateDatetime()));
        helper.setText(R.id.tv_content, comment.getContent());

        // Avatar and nickname are registered as child click targets, so taps on either reach the
        // item-child click listener set by the list's owner.
        helper.addOnClickListener(R.id.iv_avatar);
        helper.addOnClickListener(R.id.tv_nick_name);
    }
}
