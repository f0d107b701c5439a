/*
 * backend() runs first and the inventory.api.host system property is printed after it, so the
 * output shows that property as it stands before the app starts. The launcher activity is taken
 * from the launch intent that the package manager builds from the manifest instead of being named
 * here, and the texts of its window are printed. Nothing is asserted, so the run fails only on an
 * exception, such as the null launch intent given when no launcher activity is declared.
 */
package com.inventory;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start (not part of the default test run, whose names end in Test): Robolectric is
 * the app's host. It starts the backend stand-in with its sample catalogue, launches the app from
 * its launcher intent and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.backend();
        System.out.println("Backend stand-in: " + System.getProperty("inventory.api.host"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("First screen: " + first.getClass().getSimpleName());
        System.out.println(AppTestSupport.texts(first.getWindow().getDecorView()));
    }
}
