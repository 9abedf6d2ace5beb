/*
 * Shows a centred dialog, 80% of the screen wide, that displays a phone number with confirm and
 * cancel buttons. Both buttons share one listener class, which picks the callback by view id,
 * calls it on the interface set via setClickListener and then dismisses the dialog. The number is
 * never passed to the callbacks; it is only written into a text view when non-empty.
 */
package com.telrilor.library.view.contactservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrilor.library.R;

public class PhoneCallDialog extends Dialog {
    /**
     * 接口回调
     */
    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    private Context mContext;
    private String mPhoneNoStr;
    private ClickListenerInterface mClickListenerInterface;

    public PhoneCallDialog(Context context, String phoneStr) {
        super(context, R.style.ServiceDialog);
        mContext = context;
        mPhoneNoStr = phoneStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_phone_call);

        // The back key closes the dialog; taps outside it are ignored.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        // Width comes from the screen width in pixels, for example 1080 gives (int)(1080 * 0.8) =
        // 864, while the height is left unchanged.
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕80%
        lp.gravity = Gravity.CENTER;    //设置位置

        initView();
    }

    private void initView() {
        findViewById(R.id.btn_confirm).setOnClickListener(new mClickListener());
        findViewById(R.id.btn_cancel).setOnClickListener(new mClickListener());

        // When the number is null or empty, the text view keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(mPhoneNoStr)) {
            TextView tv = (TextView) findViewById(R.id.tv_phone_no);
            tv.setText(mPhoneNoStr);
        }

    }

    /**
     * 设置按钮监听
     */
    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        mClickListenerInterface = clickListenerInterface;
    }

    /**
     * 监听对象
     */
    private class mClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (R.id.btn_confirm == id) {
                mClickListenerInterface.doConfirm();
            } else if (R.id.btn_cancel == id) {
                mClickListenerInterface.doCancel();
            }
            // Either button closes the dialog after its callback returns.
            dismiss();
        }
    }
}
