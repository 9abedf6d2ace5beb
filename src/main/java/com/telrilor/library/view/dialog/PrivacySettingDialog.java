/*
 * Privacy prompt built on CustomDialog with the user_privacy_setting_dialog layout. initView runs
 * right after the superclass constructor: it binds the views, colors the agreement title inside
 * the notice text and makes the window background transparent. Taps on cancel, confirm and the
 * notice text are routed by view id in onClick, either to the OnExitClick callbacks or to a web
 * page.
 */
package com.telrilor.library.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.commons.router.JumpUtils;

public class PrivacySettingDialog extends CustomDialog implements View.OnClickListener{
    /**
     * 标题
     */
    private TextView tvDialogMessagetitle;
    /**
     * 内容
     */
    private TextView tvPrivacyProtocal;
    /**
     * 操作
     */
    private LinearLayout llOperate;
    /**
     * 离开
     */
    private TextView tvDialogCancel;
    private View viewLine;
    /**
     * 确认
     */
    private TextView tvDialogConfirm;

    public PrivacySettingDialog(Context context) {
        super(context, R.layout.user_privacy_setting_dialog);
        initView();
    }

    private void initView() {
        tvDialogMessagetitle = findViewById(R.id.tv_dialog_messagetitle);
        tvPrivacyProtocal = findViewById(R.id.tv_privacy_protocal);
        llOperate = findViewById(R.id.ll_operate);
        tvDialogCancel = findViewById(R.id.tv_dialog_cancel);viewLine = findViewById(R.id.view_line);
        tvDialogConfirm = findViewById(R.id.tv_dialog_confirm);
        String privacy = "更多详细信息，欢迎您查看《用户隐私协议》";
        SpannableString spannableString = new SpannableString(privacy);
        // The span from 12 to 20 covers the last eight characters of this 20-character string,
        // from 《 through 》. The start is inclusive and the end exclusive, so exactly the bracketed
        // agreement title is colored.
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.mainColor)),12,20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPrivacyProtocal.setText(spannableString);
        // Color 0 is fully transparent, so only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tvPrivacyProtocal.setOnClickListener(this);
        tvDialogCancel.setOnClickListener(this);
        tvDialogConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel calls cancel and then closes the dialog. Confirm calls confirm but leaves the
        // dialog open. Tapping the notice text opens the privacy agreement page in a web activity.
        if (v.getId() == R.id.tv_dialog_cancel) {
            if (onExitClick != null) {
                onExitClick.cancel();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_dialog_confirm) {
            if (onExitClick != null) {
                onExitClick.confirm();
            }
        } else if (v.getId() == R.id.tv_privacy_protocal) {
            JumpUtils.toWebActivity(getContext(),"https://m.store.example/cms/view/h5/article/1003066501000003.html");
        }
    }

    private OnExitClick onExitClick;
    /**
     * Both callbacks are optional; cancel is followed by dismiss, confirm is not.
     */
    public interface OnExitClick {
        void cancel();
        void confirm();

    }


    public void setOnExitClick(OnExitClick onExitClick) {
        this.onExitClick = onExitClick;
    }

}
