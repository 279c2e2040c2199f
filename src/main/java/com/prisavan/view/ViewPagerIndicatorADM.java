/*
 * Fills the same page list as ViewPagerIndicator from ad entries instead of banners, so binding,
 * dots and pages work exactly as in the parent.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;

import com.prisavan.bean.ADMData;

import java.util.List;

/**
 * 中部广告指示点（数据为广告列表）
 */
public class ViewPagerIndicatorADM extends ViewPagerIndicator {
    public ViewPagerIndicatorADM(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like the parent's setData, it does not update the view; refresh must still be called
     * afterwards.
     */
    public void setData(List<ADMData.ListBean> list, int layoutRes, Fragment parent) {
        items.clear();
        for (ADMData.ListBean ad : list) {
            items.add(new String[]{ad.getImgUrl(), ad.getPush()});
        }
        this.layoutRes = layoutRes;
    }
}
