/*
 * Application entry point that primes the static helpers every screen relies on.
 */
package com.inventory;

import android.app.Application;

import com.inventory.activity.utils.TextTypefaceUtils;
import com.inventory.activity.utils.UITools;
import com.lansanix.LansanixCoreManager;

/**
 * Runs once before any screen: the screen size for UITools, the fonts and the core modules.
 */
public class InventoryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UITools.init(this);
        // BaseTextView and BaseEditText read the typeface this loads in their constructors.
        TextTypefaceUtils.init(this);
        LansanixCoreManager.init(this);
    }
}
