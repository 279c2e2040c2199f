/*
 * Declares the two detail kinds as an enum; the page sets no layout.
 */
package com.prisavan.activities;

/**
 * 发现详情页（空）
 */
public class FindDetailActivity extends BaseActivity {
    public enum DetailType { HEAD_NEWS, SECKILL_DETAIL }
}
