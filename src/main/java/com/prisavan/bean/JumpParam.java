/*
 * Turns a push JSON string into a pageId and a url, each left as an empty string when absent.
 */
package com.prisavan.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转参数，来自推送/广告的 push JSON：pageId（tab）或 url
 */
public class JumpParam {
    private String pageId = "";
    private String url = "";

    public JumpParam() {
    }

    public JumpParam(ViewPagerBanner banner) {
        setGtPush(banner.getPush());
    }

    public JumpParam setGtPush(String pushJson) {
        // Resets both fields first, so a reused object never keeps old values. Null or malformed
        // JSON leaves both empty.
        pageId = "";
        url = "";
        if (pushJson != null) {
            try {
                JSONObject obj = new JSONObject(pushJson);
                // optString returns "" for an absent key. For example, {"pageId":"4"} gives pageId
                // "4" and url "".
                pageId = obj.optString("pageId");
                url = obj.optString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns this, so calls can chain, as in new JumpParam().setGtPush(json).getPageId().
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public String getUrl() {
        return url;
    }
}
