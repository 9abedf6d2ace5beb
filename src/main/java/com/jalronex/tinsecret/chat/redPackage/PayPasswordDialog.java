/*
 * Builds its whole layout in code in onCreate: a title, a number-only code field with a request
 * button beside it, and a confirm button. The request button hands a 60-second countdown to
 * DialogClick.doValidateCodeClick; nothing in the dialog starts it itself. Each tick disables the
 * button and shows the seconds left, and the finish enables it again. Confirm passes on the
 * trimmed code only when it is not empty, and dismiss cancels the countdown.
 */
package com.jalronex.tinsecret.chat.redPackage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.utils.TimerCountDown;

/**
 * Asks for the verification code that confirms sending a red packet: a button requests a code
 * (then counts down 60 s before it can be asked again), confirm hands the typed code on.
 */
public class PayPasswordDialog extends Dialog {

    /**
     * Owner hooks: doConfirm receives the entered code, doValidateCodeClick receives the dialog's
     * countdown object.
     */
    public interface DialogClick {
        void doConfirm(String code);

        void doValidateCodeClick(TimerCountDown timeCount);
    }

    private DialogClick dialogClick;
    /**
     * Created in onCreate, so still null if the dialog is dismissed before it was ever shown;
     * dismiss checks for that.
     */
    private TimerCountDown timerCountDown;

    public PayPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDialogClick(DialogClick dialogClick) {
        this.dialogClick = dialogClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 16 dp in pixels, truncated: at density 2.0 this is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.str_red_packet_validate_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        root.addView(title);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        final EditText etCode = new EditText(context);
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCode.setHint(R.string.str_red_packet_validate_hint);
        // Zero width with weight 1 lets the field take all the width the button leaves.
        row.addView(etCode, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final Button btnCode = new Button(context);
        btnCode.setText(R.string.str_red_packet_get_code);
        row.addView(btnCode);
        root.addView(row);

        // 60000 ms in total with a tick every 1000 ms.
        timerCountDown = new TimerCountDown(60000, 1000) {
            @Override
            protected void tickCallBack(long millisUntilFinished) {
                btnCode.setEnabled(false);
                // Whole seconds left, truncated: 59400 ms shows 59s.
                btnCode.setText(String.valueOf(millisUntilFinished / 1000) + "s");
            }

            @Override
            public void finishCallBack() {
                // Restores the original label so a new code can be requested.
                btnCode.setEnabled(true);
                btnCode.setText(R.string.str_red_packet_get_code);
            }
        };
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClick != null) {
                    dialogClick.doValidateCodeClick(timerCountDown);
                }
            }
        });

        Button confirm = new Button(context);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so a code of only spaces counts as empty and is not passed on.
                String code = etCode.getText().toString().trim();
                if (code.length() > 0 && dialogClick != null) {
                    dialogClick.doConfirm(code);
                }
            }
        });
        root.addView(confirm);
        setContentView(root);
    }

    @Override
    public void dismiss() {
        // Stops the countdown so no tick changes the button of a dismissed dialog.
        if (timerCountDown != null) {
            timerCountDown.cancel();
        }
        super.dismiss();
    }
}
