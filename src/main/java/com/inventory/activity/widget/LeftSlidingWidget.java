/*
 * A LinearLayout subclass that only forwards its three constructors. It also declares
 * ForwardListener, a callback that receives a target class and a parameter object.
 */
package com.inventory.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LeftSlidingWidget extends LinearLayout {

    public LeftSlidingWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LeftSlidingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftSlidingWidget(Context context) {
        super(context);
    }

    public interface ForwardListener {
        public void forward(Class clazz, Object params);
    }
}
