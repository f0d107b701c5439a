/*
 * An EditText for money amounts that keeps '$' as its first character. The overridden setText adds
 * '$' to non-empty text that lacks it and always stores an editable buffer. A TextWatcher repairs
 * each later edit, either refilling an emptied field or restoring a removed '$'. init seeds the
 * field with '$', puts the cursor at the end and turns off long-click.
 */
package com.inventory.activity.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.lansanix.utils.Logger;
import com.inventory.activity.utils.TextTools;

public class CostEditTextView extends EditText {
    public CostEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CostEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CostEditTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // This goes through the overridden setText before the watcher is attached, so the watcher
        // does not see this first change.
        setText("$");
        TextTools.setEditTextEndSelection(this);
        setLongClickable(false);
        addTextChangedListener(mTextWatcher);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Empty text passes through unchanged. Once the watcher is attached, it refills the field
        // with '$'.
        if (text.length() > 0 && text.charAt(0) != '$') {
            StringBuffer buff = new StringBuffer(text);
            buff.insert(0, "$");
            // Example: setText("12.50") stores "$12.50", while "$12.50" is stored as is.
            super.setText(buff, TextView.BufferType.EDITABLE);
        } else {
            super.setText(text, TextView.BufferType.EDITABLE);
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.i("xxxxxxxxxxxxxxxxxxxxxxx onTextChanged:" + s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.i("xxxxxxxxxxxxxxxxxxxxxxx beforeTextChanged:" + s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.i("xxxxxxxxxxxxxxxxxxxxxxx afterTextChanged:" + s);
            // An emptied field is refilled with "$". Text that lacks the leading '$' gets it added
            // back. Both edit the changed text in place, so the cursor stays after what was typed.
            if (s.length() > 0) {
                // The insert re-enters afterTextChanged, which then finds the '$' and stops, so
                // the recursion ends after one extra pass.
                if (s.charAt(0) != '$') {
                    s.insert(0, "$");
                }
            } else {
                s.append("$");
            }
        }
    };

}
