/*
 * ViewPager for boot ads that reads every touch in dispatchTouchEvent before normal handling. A
 * down records the start point and reports touching, and moves beyond the touch slop mark a drag.
 * An up reports the release and, if there was no drag, fires a click for the current page. With
 * noScroll set, the pager never intercepts and consumes its own touches without paging.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * 开屏广告 ViewPager：可禁止滑动，点击回调当前页，上报触摸状态
 */
public class RootAdsViewPager extends ViewPager {
    private boolean noScroll = false;
    private float downX, downY;
    /**
     * Reset on each down, and set once movement passes the slop. It stays set until the next down.
     */
    private boolean dragged;
    private OnRootAdsPagerItemClickListener itemClickListener;
    private OnRootAdsViewPagerTouchListener touchListener;

    public interface OnRootAdsPagerItemClickListener {
        void onItemClick(int position);
    }

    public interface OnRootAdsViewPagerTouchListener {
        void onTouchStateChanged(boolean touching);
    }

    public RootAdsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setOnRootAdsPagerItemClickListener(OnRootAdsPagerItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnRootAdsViewPagerTouchListener(OnRootAdsViewPagerTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragged = false;
                reportTouch(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Either axis passing the slop counts: with a slop of 8px, a 10px sideways drift
                // makes the gesture a drag.
                if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                    dragged = true;
                }
                // Reported on every move, so the listener sees true many times during one gesture.
                reportTouch(true);
                break;
            case MotionEvent.ACTION_UP:
                reportTouch(false);
                // 没有拖动即为点击
                if (!dragged && itemClickListener != null) {
                    itemClickListener.onItemClick(getCurrentItem());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the touch without a click.
                reportTouch(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void reportTouch(boolean touching) {
        if (touchListener != null) {
            touchListener.onTouchStateChanged(touching);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the pager does not intercept, children receive the gesture and no page swipe can
        // start.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 禁止滑动时仍消费事件，以便收到抬起并回调点击
        return noScroll || super.onTouchEvent(ev);
    }
}
