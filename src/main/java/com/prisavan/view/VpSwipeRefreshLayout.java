/*
 * Stops the pull-to-refresh gesture from stealing sideways drags: once a move is judged
 * horizontal, the rest of that gesture is never intercepted, so a ViewPager inside gets it.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新布局：横向拖动交给内部的 ViewPager
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startX, startY;
    /**
     * Set once a gesture is judged horizontal and cleared on the next ACTION_DOWN, so the decision
     * lasts for the whole gesture.
     */
    private boolean horizontalDrag;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - startX);
                // With a touch slop of 16px, a move 20px across and 5px down is horizontal and is
                // left to the child; 10px across is still within slop and falls through to the
                // normal refresh logic.
                if (horizontalDrag || (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - startY))) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        // Vertical moves and every other action keep the default SwipeRefreshLayout handling.
        return super.onInterceptTouchEvent(ev);
    }
}
