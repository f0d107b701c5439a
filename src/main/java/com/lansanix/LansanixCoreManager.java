/*
 * Sets up and tears down the library's singletons in a fixed order. init gives the app context to
 * GlobalVariable first, then starts image loading, the API task engine, global logic and private
 * properties. unInit calls only the API engine, private properties and image loading, in that
 * order.
 */
package com.lansanix;

import android.content.Context;

import com.lansanix.bitmap.ImageLoaderEngine;
import com.lansanix.core.GlobalApiTask;
import com.lansanix.logic.GlobalLogic;
import com.lansanix.logic.GlobalVariable;
import com.lansanix.logic.PrivateProperty;

public class LansanixCoreManager {





    public static void init(Context appContext) {



        GlobalVariable.getInstance().init(appContext);

        // 1. 初始化位图加载
        ImageLoaderEngine.getInstance().start(appContext);

        // 3. 初始化API网络交互引擎
        GlobalApiTask.i().init();

        // 4.初始化全局逻辑模块
        GlobalLogic.getInstance().init();

        // 6.初始化私有属性
        PrivateProperty.getInstance().init();


    }

    public static void unInit(Context appContext) {

        // 3. 反初始化API网络交互引擎
        GlobalApiTask.i().unInit();

        // 4.反初始化私有属性
        PrivateProperty.getInstance().unInit();

        // 1. 反初始化化位图加载
        ImageLoaderEngine.getInstance().stop();

    }

}
