/*
 * Text view that sets the app font in every constructor, so XML-inflated and code-built labels
 * share one look.
 */
package com.inventory.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.inventory.activity.utils.TextTypefaceUtils;

/**
 * Every constructor applies the regular Oswald typeface, so TextTypefaceUtils.init() must have run
 * before this view is created or inflated.
 */
public class BaseTextView extends TextView {
    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Runs after the super constructor, so it replaces any typeface from XML attributes; false
        // selects the regular weight.
        setTypeface(TextTypefaceUtils.getOswaldTypeface(false));
    }
}
