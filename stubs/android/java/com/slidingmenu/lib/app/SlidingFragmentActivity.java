package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.inventory.activity.AbsBaseActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's fragment activity (no registry serves it), written from
 * the calls the app makes. It is a support FragmentActivity through the app's AbsBaseActivity, so
 * that ContentActivity keeps the progress dialog, error toast and double-back exit it calls. The
 * window holds one SlidingMenu: setBehindContentView fills the menu, setContentView the content.
 */
public class SlidingFragmentActivity extends AbsBaseActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
        super.setContentView(mSlidingMenu);
    }

    /**
     * Unlike the library, which throws IllegalStateException after onCreate when no behind view
     * was set, this stub accepts a missing menu.
     */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        mSlidingMenu.setContent(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
}
