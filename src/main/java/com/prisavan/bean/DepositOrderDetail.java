/*
 * Gson model of a deposit order: its states, amounts, times and course list, all kept as the
 * strings the server sends. Amounts such as amountdue, zyDingjin and zyRest are text, so they must
 * be parsed before any arithmetic. Fields missing from the JSON come back as null rather than
 * empty strings.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 定金订单详情
 */
public class DepositOrderDetail {
    private String zyState;
    private String state;
    private String delState;
    private String amountdue;
    private String zyDingjin;
    private String zyRest;
    private String cover;
    private String totalprice;
    private String realprice;
    private String subTitle;
    private String completeTime;
    private String orderid;
    private String createtime;
    private String delDate;
    private String restPayTime;
    private String payWayRest;
    /**
     * Null when the field is absent, not an empty list.
     */
    private List<CourseItem> courselist;

    public String getZyState() {
        return zyState;
    }

    public String getState() {
        return state;
    }

    public String getDelState() {
        return delState;
    }

    public String getAmountdue() {
        return amountdue;
    }

    public String getZyDingjin() {
        return zyDingjin;
    }

    public String getZyRest() {
        return zyRest;
    }

    public String getCover() {
        return cover;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public String getRealprice() {
        return realprice;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDelDate() {
        return delDate;
    }

    public String getRestPayTime() {
        return restPayTime;
    }

    public String getPayWayRest() {
        return payWayRest;
    }

    public List<CourseItem> getCourselist() {
        return courselist;
    }

    /**
     * Field names keep the JSON's spelling, underscores included, so Gson matches them without
     * annotations.
     */
    public static class CourseItem {
        private String commodity_title;
        /** "1" 表示付定金后即可学习 */
        private String isDepositStudy;

        public String getCommodity_title() {
            return commodity_title;
        }

        /**
         * Compare as text: only "1" counts, and null or any other value does not.
         */
        public String getIsDepositStudy() {
            return isDepositStudy;
        }
    }
}
