/*
 * Fills the item_news layout for each NewsItem with its title, source, and creation time shown
 * relative to now. convert casts the untyped item to NewsItem before binding.
 */
package com.zalnetia.milktea.ui.adapter;

import android.content.Context;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalnetia.milktea.model.NewsItem;
import com.zalnetia.milktea.v2.R;

/**
 * 信息适配器
 */
public class NewsAdapter extends BaseQuickAdapter {

    private Context context;

    public NewsAdapter(Context context) {
        super(R.layout.item_news);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertNews(helper, (NewsItem) item);
    }

    protected void convertNews(BaseViewHolder helper, NewsItem news) {
        helper.setText(R.id.tv_title, news.getTitle());
        helper.setText(R.id.tv_source, news.getSource());
        // The relative phrase is measured against the clock at bind time and stays as it is until
        // the row is bound again.
        helper.setText(R.id.tv_create_datetime, TimeUtils.getFriendlyTimeSpanByNow(news.getCreateDatetime()));
    }
}
