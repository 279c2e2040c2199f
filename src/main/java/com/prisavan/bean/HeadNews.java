/*
 * Gson model of one head news item: an id and the title that HeadNewsAdapter displays.
 */
package com.prisavan.bean;

/**
 * 精选头条
 */
public class HeadNews {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
