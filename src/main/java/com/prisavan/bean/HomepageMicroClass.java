/*
 * Serializable micro class item with an id, a title and an image URL, shown as an icon cell by
 * HomepageMicroclassAdapter.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 微课堂条目
 */
public class HomepageMicroClass implements Serializable {
    private String id;
    private String title;
    private String imgUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
