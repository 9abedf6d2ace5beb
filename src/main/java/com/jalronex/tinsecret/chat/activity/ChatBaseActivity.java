/*
 * Base activity for the chat screens. On create it builds the shared StoreHelper and applies a
 * font-size theme from the stored text size. It offers helpers that each show or hide one waiting
 * dialog and one MaterialDialog at a time. Its stored-flag and token reads pass through
 * isEmptyStr, so missing values come back as empty strings.
 */
package com.jalronex.tinsecret.chat.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.StoreHelper;
import com.jalronex.tinsecret.chat.view.CustomDialog;
import com.jalronex.tinsecret.chat.view.MaterialDialog;

public class ChatBaseActivity extends AppCompatActivity {
    private CustomDialog mDialogWaiting;
    private MaterialDialog mMaterialDialog;
    /**
     * Static, so every subclass shares one instance. Each activity's onCreate replaces it with a
     * new StoreHelper built for that activity.
     */
    public static StoreHelper storeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StoreHelper must exist before setTheme, which reads the text size through it. Theming
        // here, before subclasses call setContentView, lets the chosen style reach the views they
        // inflate.
        storeHelper = new StoreHelper(this);
        setTheme();
    }

    /**
     * 等待对话框
     */
    public Dialog showWaitingDialog(String title) {
        // Dismisses any earlier waiting dialog first, so only one is tracked in mDialogWaiting.
        // Callers must call hideWaitingDialog to close it, because setCancelable(false) stops the
        // back key from doing so.
        hideWaitingDialog();
        View view = View.inflate(this, R.layout.dialog_waiting, null);
        if (!TextUtils.isEmpty(title)){
            TextView mDialogTips = view.findViewById(R.id.tvTip);
            mDialogTips.setText(title);
        }
        mDialogWaiting = new CustomDialog(this, view, R.style.dialog);
        mDialogWaiting.show();
        mDialogWaiting.setCancelable(false);
        return mDialogWaiting;
    }

    /**
     * 隐藏等待对话框
     */
    public void hideWaitingDialog() {
        if (mDialogWaiting != null) {
            mDialogWaiting.dismiss();
            mDialogWaiting = null;
        }
    }


    /**
     * 对话框
     */
    public MaterialDialog showMaterialDialog(String title, String msg, String positiveText, String negativeText, View.OnClickListener positiveButtonClickListener, View.OnClickListener negativeButtonClickListener) {
        // Replaces any open dialog first. A button is added only when its text is non-empty, so
        // passing null or "" as negativeText gives a single-button dialog.
        hideMaterialDialog();
        mMaterialDialog = new MaterialDialog(this);
        if (!TextUtils.isEmpty(title)) {
            mMaterialDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            mMaterialDialog.setMessage(msg);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            mMaterialDialog.setPositiveButton(positiveText, positiveButtonClickListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            mMaterialDialog.setNegativeButton(negativeText, negativeButtonClickListener);
        }
        mMaterialDialog.show();
        return mMaterialDialog;
    }

    /**
     * 隐藏窗口
     */
    public void hideMaterialDialog() {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
            mMaterialDialog = null;
        }
    }

    public String isEmptyStr(Object object) {
        // Returns "" for null, for an empty string and for the literal text "null". For example, a
        // stored value that prints as "null" becomes "".
        if (object == null || "null".equals(object.toString()) || TextUtils.isEmpty(object.toString())) {
            return "";
        } else {
            return object.toString();
        }
    }

    /**
     * 获取默认字体大小
     */
    public int getDefaultTextSize() {
        return storeHelper.getInteger("text_size");
    }

    /**
     * 记录默认字体大小
     */
    public void setDefaultTextSize(int textSize) {
        storeHelper.setInteger("text_size", textSize);
    }

    /**
     * 保存onCreate
     */
    public void setOnCreate() {
        storeHelper.setString("OnCreate", "1");
    }

    /**
     * 是否需要Oncreate
     */
    public boolean isOnCreate() {
        // True only when the stored flag is exactly "1", as written by setOnCreate. A "0" from
        // finishOnCreate, or no value at all, gives false.
        return isEmptyStr(storeHelper.getString("OnCreate")).equals("1") ? true : false;
    }


    /**
     * 完成onCreate
     */
    public void finishOnCreate() {
        storeHelper.setString("OnCreate", "0");
    }

    public void setTheme() {
        String textSize = String.valueOf(getDefaultTextSize());
        // The string comes from an int, so it is never empty. A value of 0 selects FontSize_0 and
        // 1 to 4 select their own styles. Any other number, such as 7 or -1, falls back to
        // FontSize_1.
        if (!TextUtils.isEmpty(textSize) && !"0".equals(textSize)) {
            if ("1".equals(textSize)) {
                setTheme(R.style.Default_FontSize_1);
            } else if ("2".equals(textSize)) {
                setTheme(R.style.Default_FontSize_2);

            } else if ("3".equals(textSize)) {
                setTheme(R.style.Default_FontSize_3);

            } else if ("4".equals(textSize)) {
                setTheme(R.style.Default_FontSize_4);
            } else {
                setTheme(R.style.Default_FontSize_1);
            }
        } else {
            setTheme(R.style.Default_FontSize_0);
        }
    }

    /**
     * 获取保存的accessJwt，没有时返回空字符串
     */
    public String getAccessJwt() {
        return isEmptyStr(storeHelper.getString("accessJwt"));
    }
}
