/*
 * EditText that moves the cursor back to the end whenever the selection lands anywhere else.
 */
package com.jalronex.tinsecret.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Amount input whose cursor always stays at the end of the text.
 */
public class SelectEditText extends EditText {

    public SelectEditText(Context context) {
        super(context);
    }

    public SelectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        int length = getText() == null ? 0 : getText().length();
        // Catches both a misplaced cursor and a range selection, e.g. with "12.5" (length 4) a tap
        // giving (1,1) is reset to 4. setSelection fires this method again with both ends at 4,
        // and that call passes the check, which stops the recursion.
        if (selStart != length || selEnd != length) {
            setSelection(length);
        }
    }
}
