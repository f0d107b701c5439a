/*
 * Static helpers shared by every screen: init captures the display size, XW and XH scale layout
 * numbers from the design grid, and the two toast methods show short messages. The screen fields
 * start at the design size, so conversions made before init return their input unchanged.
 */
package com.inventory.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelix.inventory.R;

/**
 * Screen size and the conversion of design pixels (a 720 x 1280 design) to screen pixels, plus
 * the app's toasts.
 */
public class UITools {

    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1280;

    public static int SCREEN_WIDTH = DESIGN_WIDTH;
    public static int SCREEN_HEIGHT = DESIGN_HEIGHT;

    /**
     * Runs once from the application, before any view asks for a size.
     */
    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
    }

    /**
     * Design width to screen width, e.g. XW(160) is 240 on a 1080-wide screen.
     */
    public static int XW(int x) {
        // Multiplies before dividing so integer division truncates only once, and the result
        // rounds down.
        return x * SCREEN_WIDTH / DESIGN_WIDTH;
    }

    public static int XH(int y) {
        // Same scaling against height, e.g. XH(28) is 42 on a 1920-tall screen.
        return y * SCREEN_HEIGHT / DESIGN_HEIGHT;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ShowCustomToast(Context context, String msg) {
        // Inflated with no parent, so the layout root's own layout params are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.tost_err, null);
        ((TextView) view.findViewById(R.id.tost_err)).setText(msg);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * True when there is no context or its activity is finishing, so no UI should be shown.
     */
    public static boolean isContextFinish(Context context) {
        // Any context that is not an Activity counts as alive.
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }
}
