/*
 * Lists past search keywords with the item_search_history layout. It binds each SearchHistory's
 * keyword and exposes the row's remove button as a child click target.
 */
package com.zalnetia.milktea.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalnetia.milktea.model.SearchHistory;
import com.zalnetia.milktea.v2.R;

/**
 * 搜索历史适配器
 */
public class SearchHistoryAdapter extends BaseQuickAdapter {

    private Context context;

    public SearchHistoryAdapter(Context context) {
        super(R.layout.item_search_history);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertSearchHistory(helper, (SearchHistory) item);
    }

    protected void convertSearchHistory(BaseViewHolder helper, SearchHistory searchHistory) {
        helper.setText(R.id.tv_keyword, searchHistory.getKeyword());
        // The adapter only reports the tap; removing the entry is left to the item-child click
        // listener set by the list's owner.
        helper.addOnClickListener(R.id.btn_remove);
    }
}
