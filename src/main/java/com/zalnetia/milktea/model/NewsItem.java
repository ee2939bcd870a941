/*
 * Plain serializable data for one news entry; the getters and setters check nothing, so every
 * String field may be null and id is 0 until set.
 */
package com.zalnetia.milktea.model;

import java.io.Serializable;

/**
 * One news entry: the page at url is shown with title as its heading.
 */
public class NewsItem implements Serializable {

    /**
     * Kept as the server's text; nothing here parses it into a date.
     */
    private String createDatetime;

    private int id;

    private String source;

    private String title;

    /**
     * The page address, kept as an unchecked string.
     */
    private String url;

    public String getCreateDatetime() {
        return createDatetime;
    }

    public int getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
