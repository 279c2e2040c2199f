package com.prisavan.activities;

/**
 * 目标页面（空）
 */
public class MicroclassPlayActivity extends BaseActivity {
}
