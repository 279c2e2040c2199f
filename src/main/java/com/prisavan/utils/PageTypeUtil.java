/*
 * Maps an advertisement page type number to a tab name by its position in a fixed table.
 */
package com.prisavan.utils;

/**
 * 广告 pageType → tab 名（MainActivity.tabVisibleFlags 的 key）
 */
public class PageTypeUtil {
    /** pageType 1 起，依次对应 */
    private static final String[] TAB_NAMES = {"首页", "考点练习", "历年真题", "模拟测试", "每日一练", "考前押题",
            "高频题库", "章节课", "精选", "我的", "推广中心", "题库", "热卖", "学习", "发现", "微课堂", "干货"};

    /** 如 "1" → 首页，"15" → 发现；未知为 "" */
    public static String toTabName(String pageType) {
        try {
            int n = Integer.parseInt(pageType);
            // The valid range is 1 to 17, the table length. "0", "18", null and non-numeric text
            // all give "".
            if (n >= 1 && n <= TAB_NAMES.length) {
                return TAB_NAMES[n - 1];
            }
        } catch (NumberFormatException e) {
            // 非数字
        }
        return "";
    }
}
