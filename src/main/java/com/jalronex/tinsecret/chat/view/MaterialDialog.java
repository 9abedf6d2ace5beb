/*
 * Chained setters store the title, message, button texts and listeners, and show() builds a new
 * AlertDialog from them each time it is called. Button clicks are wired in the show listener after
 * the buttons exist. A button with a listener leaves the dialog open unless the listener calls
 * dismiss(), and a button without one just dismisses. Settings take effect only at the next
 * show().
 */
package com.jalronex.tinsecret.chat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Title/message/two-button dialog; the button listeners receive the pressed button.
 */
public class MaterialDialog {

    private final Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * The dialog built by the latest show(); dismiss() acts only on this one.
     */
    private AlertDialog dialog;

    public MaterialDialog(Context context) {
        this.context = context;
    }

    public MaterialDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MaterialDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveText != null) {
            // The listener is null here because the real click handler is attached in onShow.
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        dialog = builder.create();
        // The buttons are fetched in the show listener because AlertDialog provides them only once
        // the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                bind(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveListener);
                bind(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeListener);
            }
        });
        dialog.show();
    }

    private void bind(final Button button, final View.OnClickListener listener) {
        // Nothing is bound when AlertDialog gives no button for that slot.
        if (button == null) {
            return;
        }
        // Setting the listener on the Button itself replaces AlertDialog's own handler, which
        // would otherwise close the dialog on every tap.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    // With no listener, the tap simply closes the dialog.
                    dismiss();
                }
            }
        });
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
