/*
 * A plain ImageView subclass that only passes the XML inflation constructor through and adds no
 * behaviour of its own.
 */
package com.prisavan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundAnyImageView extends ImageView {
    public RoundAnyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
