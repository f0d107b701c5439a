/*
 * Base activity for pages with a left sliding menu. onCreate installs the menu layout and sets its
 * look and gestures. Subclasses then fill the menu with setMenuFragment, open or close it with
 * showSlidingMenu, and use setPageStyle to choose whether swipes on the content open it.
 */
package com.inventory.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.inventory.activity.utils.UITools;
import com.dradelix.inventory.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

    protected static final int PAGE_HOME = 1;
    protected static final int PAGE_PAGE_CONTENT = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.fragment_menu);
        // 自定义菜单滑动效果
        SlidingMenu menu = getSlidingMenu();
        menu.setMode(SlidingMenu.LEFT);
        menu.setShadowWidth(0); // 阴影宽度
        // SlidingMenu划出时主页面显示的剩余宽度
        menu.setBehindOffset(UITools.XW(323)); // 0-全屏
        menu.setFadeEnabled(true);
        menu.setFadeDegree(0.90f);
        // SlidingMenu滑动时的缩放比例
        menu.setBehindScrollScale(0.0f);
        // Starts with full-screen swipe, the home-page setting that setPageStyle restores.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }
    
    /**
     * 初始化菜单
     */
    protected void setMenuFragment(Fragment fragment){
        try{
            // commitAllowingStateLoss lets the menu be replaced even after state has been saved.
            // Any exception is swallowed, so a failed swap leaves the earlier menu in place.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_menu_content,fragment)
                    .commitAllowingStateLoss();
        }catch(Exception e){
            // Transaction already in, can not commit
        }

    }
    
    /**
     * 展开或合并菜单
     * @param isShow
     */
    protected void showSlidingMenu(boolean isShow){
        if(isShow){
            getSlidingMenu().showMenu();
        }else{
            getSlidingMenu().showContent();
        }
    }
    
    /**
     * 当前页面样式
     * @param grade
     */
    protected void setPageStyle(int grade){
        // Example: PAGE_PAGE_CONTENT (2) is above PAGE_HOME (1), so gestures are turned off;
        // PAGE_HOME or any smaller value turns them back on.
        if(grade > PAGE_HOME){
            // 主页支持全屏手势，其他页面不支持手势
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }else{
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        }
    }
    
}
