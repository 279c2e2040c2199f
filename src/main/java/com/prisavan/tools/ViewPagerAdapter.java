/*
 * Holds only MyViewPager, a ViewPager subclass with the two-argument constructor that layouts use
 * when inflating it.
 */
package com.prisavan.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerAdapter {

    public static class MyViewPager extends ViewPager {
        public MyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
