/*
 * Holds one home-floor module's target and opens it when jump runs. A non-empty link opens
 * externally; otherwise JumpManager tries module as a numeric tab.
 */
package com.prisavan.utils;

import android.text.TextUtils;

import com.prisavan.activities.BaseActivity;

/**
 * 首页楼层模块跳转：有 link 打开 link，否则 module 为 tab 编号时切到该 tab
 */
public class ModuleJumper {
    private final String module;
    private final String link;
    private final BaseActivity activity;

    public ModuleJumper(String module, String title, String moduleType, String link, BaseActivity activity) {
        // title、moduleType 跳转时用不到
        this.module = module;
        this.link = link;
        this.activity = activity;
    }

    public void jump() {
        if (!TextUtils.isEmpty(link)) {
            // The activity is an Activity context, so start adds no NEW_TASK flag.
            JumpManager.getInstance().openUrl(activity, link);
        } else {
            JumpManager.getInstance().showTab(activity, module);
        }
    }
}
