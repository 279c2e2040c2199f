/*
 * Gson model of an ad list. Each ListBean carries an id, a slot position, an image URL and a push
 * string of jump parameters. AdsPagerAdapter shows the image, and BannerConverter passes the URL
 * and push on toward JumpParam.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 广告列表
 */
public class ADMData {
    /**
     * Stays null when the JSON has no list field.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String id;
        private String position;
        private String imgUrl;
        /** 跳转参数，JSON 字符串，如 {"pageId":"4"} 或 {"url":"http://..."} */
        private String push;

        public String getId() {
            return id;
        }

        public String getPosition() {
            return position;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getPush() {
            return push;
        }
    }
}
