/*
 * A TextView subclass that only forwards the three standard constructors and adds no behaviour, so
 * it acts exactly like a TextView.
 */
package com.inventory.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SlidingForwardButton extends TextView{
    public SlidingForwardButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlidingForwardButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingForwardButton(Context context) {
        super(context);
    }
}
