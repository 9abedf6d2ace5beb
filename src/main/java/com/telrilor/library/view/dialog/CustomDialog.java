/*
 * Shows a themed dialog from lib_custom_dialog with a message and two buttons whose labels can be
 * replaced. Either button dismisses the dialog first and then, if a callback is set, reports which
 * button was pressed. The layout-only constructor just sets the given layout and wires no clicks,
 * so this class never calls the callback for that form.
 */
package com.telrilor.library.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telrilor.library.R;

/**
 * 确认对话框：一段提示文字与"取消""确定"两个按钮；
 * 回调 confirm(isCancel)，点取消为 true，点确定为 false。
 * 也可传入自定义布局，由子类自行处理其中的控件。
 */
public class CustomDialog extends Dialog {

    private CustomDialogCallBack customDialogCallBack;

    public CustomDialog(Context context, String message) {
        this(context, message, null, null);
    }

    public CustomDialog(Context context, String message, String cancelText, String confirmText) {
        super(context, R.style.Theme_Light_NoTitle_Dialog);
        setContentView(R.layout.lib_custom_dialog);
        TextView messageView = findViewById(R.id.tv_dialog_message);
        TextView cancelView = findViewById(R.id.tv_dialog_cancel);
        TextView confirmView = findViewById(R.id.tv_dialog_confirm);
        messageView.setText(message);
        // A null or empty text keeps the label the layout already defines.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so the dialog closes whether or not a
                // callback is set.
                dismiss();
                if (customDialogCallBack != null) {
                    customDialogCallBack.confirm(true);
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (customDialogCallBack != null) {
                    customDialogCallBack.confirm(false);
                }
            }
        });
    }

    /**
     * 使用自定义布局
     */
    public CustomDialog(Context context, int layoutRes) {
        super(context, R.style.Theme_Light_NoTitle_Dialog);
        setContentView(layoutRes);
    }

    /**
     * Replaces any earlier callback; passing null stops click reports.
     */
    public void SetCustomDialogCallBack(CustomDialogCallBack customDialogCallBack) {
        this.customDialogCallBack = customDialogCallBack;
    }

    public interface CustomDialogCallBack {
        /**
         * @param isCancel true 为点击取消，false 为点击确定
         */
        void confirm(boolean isCancel);
    }
}
