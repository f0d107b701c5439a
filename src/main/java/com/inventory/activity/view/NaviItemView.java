/*
 * A navigation menu entry built on BaseTextView. init fixes white, left-aligned, vertically
 * centred text with size and padding scaled by UITools.XH. setData attaches a menu function, a
 * left icon and a label. Callers read getMenuFunc to tell the entries apart.
 */
package com.inventory.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.inventory.activity.utils.UITools;

public class NaviItemView extends BaseTextView{
    public enum MENU_FUNC{
        HISTORY,
        BUY_LIST,
        TAXES,
        LOGOUT
    }
    /**
     * Stays null until setData is called.
     */
    private MENU_FUNC menuFunc;

    public NaviItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NaviItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NaviItemView(Context context) {
        super(context);
        init();
    }

    private void init(){
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, UITools.XH(25));
        setPadding(0,UITools.XH(20),0,UITools.XH(20));
        setTextColor(0xffffffff);
        setOnClickListener(mClickListener);
    }

    public void setData(MENU_FUNC func,int drawableId,String name){
        menuFunc = func;
        Drawable left = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws the drawable at its own bounds, so the bounds must be set
        // first; here they are a square of XH(38) pixels.
        left.setBounds(0,0,UITools.XH(38),UITools.XH(38));
        setCompoundDrawables(left,null,null,null);
        setText(name);
    }
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    public MENU_FUNC getMenuFunc() {
        return menuFunc;
    }
}
