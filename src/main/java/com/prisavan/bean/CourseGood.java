/*
 * Serializable course good with id, title, price and end time, all kept as the strings received,
 * so it can travel in an Intent or Bundle.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 活动/推荐课程
 */
public class CourseGood implements Serializable {
    private String id;
    private String title;
    private String price;
    /** 活动结束时间 yyyy-MM-dd HH:mm[:ss] */
    private String endtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getEndtime() {
        return endtime;
    }
}
