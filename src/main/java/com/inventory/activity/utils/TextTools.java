/*
 * Static EditText cursor helper; with 5 characters in the field the selection goes to index 5.
 */
package com.inventory.activity.utils;

import android.widget.EditText;

public class TextTools {

    /**
     * Puts the cursor after the last character.
     */
    public static void setEditTextEndSelection(EditText et) {
        et.setSelection(et.getText().length());
    }
}
