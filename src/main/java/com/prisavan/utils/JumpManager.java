/*
 * Routes push and advertisement targets: a non-empty url opens in an external viewer, and
 * otherwise the page id selects a MainActivity tab. Both paths end in start, which adds NEW_TASK
 * for non-Activity contexts and posts startActivity to the main looper. The single shared instance
 * holds no state. The chosen tab travels both in the static App.jumpTab and in the intent extra.
 * openCustomerService is separate: it opens the chat SDK with the current user's details.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.JumpParam;

import java.util.HashMap;
import java.util.Map;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

/**
 * 推送/广告跳转：url 用浏览器打开，数字 pageId 切到主页对应 tab；也负责打开客服
 */
public class JumpManager {
    private static final JumpManager INSTANCE = new JumpManager();

    public static JumpManager getInstance() {
        return INSTANCE;
    }

    /** 可在后台线程调用：startActivity 交给主线程，不碰 view */
    public void jump(Context context, JumpParam param) {
        // A null param does nothing.
        if (param == null) {
            return;
        }
        if (!TextUtils.isEmpty(param.getUrl())) {
            openUrl(context, param.getUrl());
        } else {
            showTab(context, param.getPageId());
        }
    }

    void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent);
    }

    /** tab 不是数字时什么也不做 */
    void showTab(Context context, String tab) {
        int type;
        try {
            // A null or non-numeric id such as "abc" throws here, and the call then does nothing.
            type = Integer.parseInt(tab);
        } catch (NumberFormatException e) {
            return;
        }
        // MainActivity.onResume / showFragment 读取 jumpTab 显示该 tab
        App.jumpTab = type;
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("showtag", type);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front with
        // this intent instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application, requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // 排在调用方（如开屏广告页）自己的 startActivity 之后
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
    }

    /** 打开在线客服 */
    public void openCustomerService(Context context) {
        String uid = App.getUserInfo(context).getUid();
        Map<String, String> info = new HashMap<>();
        // The user id serves both as the SDK token and as the customer id passed to entryChat.
        info.put("sdk_token", uid);
        info.put("nick_name", App.getUserInfo(context).getNickname());
        info.put("cellphone", App.getUserInfo(context).getUsername());
        info.put("description", "用户");
        UdeskConfig.Builder builder = new UdeskConfig.Builder();
        builder.setdefaultUserInfo(info);
        UdeskSDKManager.getInstance().entryChat(context, builder.build(), uid);
    }
}
