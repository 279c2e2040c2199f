/*
 * Copies an ad's image URL and push JSON into a ViewPagerBanner; the id and position are dropped.
 */
package com.prisavan.bean;

public class BannerConverter {
    public static ViewPagerBanner toViewPagerBanner(ADMData.ListBean bean) {
        ViewPagerBanner banner = new ViewPagerBanner();
        banner.setImgUrl(bean.getImgUrl());
        banner.setPush(bean.getPush());
        return banner;
    }
}
