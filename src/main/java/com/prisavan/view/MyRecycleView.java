/*
 * RecyclerView meant to sit inside a ScrollView. It changes only how an unbounded height is
 * handled.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 放在 ScrollView 里的列表：高度不受限时排出全部条目，随外层一起滚动
 */
public class MyRecycleView extends RecyclerView {
    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // ScrollView 给的不限高度带有剩余高度，按它只会排出能放下的几行
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
            // A size of zero with UNSPECIFIED drops the leftover height hint. AT_MOST and EXACTLY
            // specs pass through unchanged.
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
