/*
 * Serializable holder for one integer; DetailActivity receives it over RxBus to label the comments
 * tab.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

/**
 * A number the server counted, such as the favourites or comments of a milk tea.
 */
public class Count implements Serializable {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
