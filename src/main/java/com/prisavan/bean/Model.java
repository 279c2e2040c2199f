/*
 * Gson model of one home page module with an optional nested Push that holds its jump data.
 */
package com.prisavan.bean;

import com.google.gson.Gson;

/**
 * 首页楼层模块
 */
public class Model {
    private String module;
    private String title;
    private String moduleType;
    private String link;
    private String imgUrl;
    private Push push;

    public String getModule() {
        return module;
    }

    public String getTitle() {
        return title;
    }

    public String getModuleType() {
        return moduleType;
    }

    public String getLink() {
        return link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Push getPush() {
        return push;
    }

    public static class Push {
        /** "-1" 表示不走 push 跳转 */
        private String isUrl;
        private String pageId;
        private String url;

        public String getIsUrl() {
            return isUrl;
        }

        /** push 的 JSON，供 JumpParam.setGtPush 解析 */
        @Override
        public String toString() {
            // By default Gson leaves out null fields, so a missing url stays absent and JumpParam
            // reads it as an empty string.
            return new Gson().toJson(this);
        }
    }
}
