/*
 * Shows a one-button alert whose message comes from the fragment arguments, and finishes the
 * hosting activity when the button is pressed.
 */
package com.priberio.decode.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * 错误提示对话框，确定后关闭所在页面
 */
public class ErrorDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    /**
     * The message goes through the argument bundle rather than a constructor, because the
     * framework recreates fragments with the no-argument constructor and restores their arguments.
     */
    public static ErrorDialog newInstance(String message) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured once when the dialog is built; if it is null, the button only dismisses the
        // dialog.
        final Activity activity = getActivity();
        // Missing arguments give an empty message instead of a null dereference.
        return new AlertDialog.Builder(activity)
                .setMessage(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : "")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                })
                .create();
    }
}
