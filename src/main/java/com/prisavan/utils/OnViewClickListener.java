/*
 * Abstract click listener that forwards every click unchanged to onViewClick.
 */
package com.prisavan.utils;

import android.view.View;

/**
 * 点击监听，子类实现 onViewClick
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
