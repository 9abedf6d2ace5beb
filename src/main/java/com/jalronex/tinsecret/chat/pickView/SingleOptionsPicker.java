/*
 * Opens a plain list dialog of options chosen by type; tapping one writes its text into the target
 * field and puts the cursor at the end. Only TYPE_GREETINGS has options, read from a string array
 * resource.
 */
package com.jalronex.tinsecret.chat.pickView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jalronex.tinsecret.R;

/**
 * One-column choice list whose chosen text goes into an input field.
 */
public class SingleOptionsPicker {

    /** Red packet greetings. */
    public static final int TYPE_GREETINGS = 1;

    public static void openOptionsPicker(Activity activity, int type, final EditText target) {
        final String[] options;
        if (type == TYPE_GREETINGS) {
            options = activity.getResources().getStringArray(R.array.red_packet_greetings);
        } else {
            // Any other type opens nothing.
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes options directly, since setItems lists them in array
                        // order.
                        target.setText(options[which]);
                        target.setSelection(target.getText().length());
                    }
                })
                .show();
    }
}
