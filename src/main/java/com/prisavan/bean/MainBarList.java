/*
 * One bottom tab: an icon resource id, a title and a type kept as a string.
 */
package com.prisavan.bean;

/**
 * 底部 tab
 */
public class MainBarList {
    /** 图标资源 id，来自服务器时为 0 */
    private int icon;
    private String title;
    /** tab 类型（数字字符串） */
    private String type;

    /**
     * The int type is stored as text, so built-in tabs compare like tabs parsed from server JSON:
     * type 6 becomes "6".
     */
    public MainBarList(int icon, String title, int type) {
        this.icon = icon;
        this.title = title;
        this.type = String.valueOf(type);
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
