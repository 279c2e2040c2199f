package com.prisavan;

/**
 * 全局标记
 */
public class GlobalFlags {
    /** 关注公众号弹窗：1 / 0 待显示（参数 true / false），-1 无 */
    public static int gzhDialogFlag = -1;
}
