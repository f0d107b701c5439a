/*
 * A TextView that applies the bold Oswald typeface in every constructor, so TextTypefaceUtils.init
 * must have run before any instance is created or inflated from a layout.
 */
package com.inventory.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.inventory.activity.utils.TextTypefaceUtils;

public class BaseBoldTextView extends TextView {
    public BaseBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BaseBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseBoldTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTypeface(TextTypefaceUtils.getOswaldTypeface(true));
    }
}
