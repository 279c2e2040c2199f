/*
 * Gson model of an official account's display name and the image address of its QR code.
 */
package com.prisavan.bean;

/**
 * 公众号信息
 */
public class AppGZHInfo {
    private String gzhName;
    /** 二维码图片地址 */
    private String qrcode;

    public String getGzhName() {
        return gzhName;
    }

    public String getQrcode() {
        return qrcode;
    }
}
