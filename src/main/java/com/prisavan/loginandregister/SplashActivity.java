/*
 * Startup screen that picks an exam category, requests the boot advertisement and then always
 * hands off to AdvertisementOneActivity. The category JSON cached in the "common" preferences sets
 * categoryid, with a fixed default used otherwise. The success and error callbacks both call
 * openAdvertisement, so the splash moves on whether or not the network answers.
 */
package com.prisavan.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.AppPrefs;
import com.prisavan.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页：取开屏广告后进入开屏广告页
 */
public class SplashActivity extends BaseActivity {

    /** 缓存的考试（common prefs 的 App_category） */
    private String appCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appCategory = new AppPrefs(mContext, null, MODE_PRIVATE).getString("App_category", null);
        String categoryId = "1003";
        // An empty or missing cache keeps the default id. So does a parsed object whose id is
        // empty.
        if (!TextUtils.isEmpty(appCategory)) {
            HomeSelectCourse exam = new Gson().fromJson(appCategory, HomeSelectCourse.class);
            if (exam != null && !TextUtils.isEmpty(exam.getCategoryId())) {
                categoryId = exam.getCategoryId();
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "bootBanner");
        params.put("market", App.market);
        params.put("categoryid", categoryId);
        params.put("uid", App.getUserInfo(mContext).getUid());
        HttpUtil.request(mContext, requestTag, App.baseUrl + "/userInfo/getAdList", "【启动页】获取开屏广告", params,
                response -> openAdvertisement(response),
                error -> openAdvertisement(null));
    }

    /**
     * 进入开屏广告页，广告页结束后进入主页面
     * @param banner 开屏广告应答，请求失败时为 null
     */
    private void openAdvertisement(String banner) {
        Intent intent = new Intent(this, AdvertisementOneActivity.class);
        intent.putExtra("act", "main");
        if (banner != null) {
            intent.putExtra("banner", banner);
        }
        // Forwards the raw cached JSON, which is null when nothing was cached, not the parsed
        // object.
        intent.putExtra("homeSelectCourse", appCategory);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from later screens cannot return
        // to it.
        finish();
    }
}
