/*
 * Shows or hides the soft keyboard for one view through the InputMethodManager the caller passes
 * in.
 */
package com.inventory.activity.utils;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {
    public static void showInputMethod(InputMethodManager imm,View view) {
        // Clearing focus first makes requestFocus take effect even when the view already had
        // focus.
        view.clearFocus();
        view.requestFocus();
        imm.showSoftInput(view,0);
    }
    public static void hideInputMethod(InputMethodManager imm,View view) {
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }
}
