/*
 * Plain holder for one banner entry: an image address and a push value, both null until their
 * setters run.
 */
package com.prisavan.bean;

/**
 * 顶部 banner
 */
public class ViewPagerBanner {
    private String imgUrl;
    private String push;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }
}
