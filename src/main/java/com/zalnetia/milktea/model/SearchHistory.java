/*
 * LiteOrm table "search_history" whose rows each hold one keyword, marked not null and set only by
 * the constructor.
 */
package com.zalnetia.milktea.model;

import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.Table;

@Table("search_history")
public class SearchHistory {

    @NotNull
    private String keyword;

    public SearchHistory(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

}
