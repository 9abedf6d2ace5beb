/*
 * Shows a full-width contact sheet pinned to the bottom of the screen, with buttons for online
 * service, phone service and cancel. One listener class handles all three buttons. It picks the
 * callback by view id, calls it on the interface stored through setClickListener, and then
 * dismisses the dialog. The phone number given to the constructor is passed on only when it is
 * non-empty. The listener is read at click time, so it must be set before the first tap.
 */
package com.telrilor.library.view.contactservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.telrilor.library.R;

/**
 * @FileName: com.telrilor.library.view.contactservice.ContactServiceDialog.java
 * @Function: 联系客服弹框
 */
public class ContactServiceDialog extends Dialog {

    /**
     * 接口回调
     */
    public interface ClickListenerInterface {
        //在线客服
        void doOnlineService();

        //拨打客服电话
        void doPhoneService(String phoneNo);

        //取消
        void doCancel();
    }

    private Context mContext;
    private String mPhoneNoStr;
    private ClickListenerInterface mClickListenerInterface;

    public ContactServiceDialog(Context context, String phoneNoStr) {
        super(context, R.style.ServiceDialog);
        mContext = context;
        mPhoneNoStr = phoneNoStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_contact_service);

        // The back key closes the dialog, but taps outside it do not.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        // The window becomes full width and as tall as its content, anchored to the bottom edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;    //设置位置

        // Listeners are attached after setContentView so that findViewById can find the buttons.
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_online).setOnClickListener(new mClickListener());
        findViewById(R.id.btn_phone).setOnClickListener(new mClickListener());
        findViewById(R.id.btn_cancel).setOnClickListener(new mClickListener());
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
            if (R.id.btn_phone == id) {
                // With a null or empty number no callback fires, but the dialog is still dismissed
                // below.
                if (!TextUtils.isEmpty(mPhoneNoStr)) {
                    mClickListenerInterface.doPhoneService(mPhoneNoStr);
                }
            } else if (R.id.btn_online == id) {
                mClickListenerInterface.doOnlineService();
            } else if (R.id.btn_cancel == id) {
                mClickListenerInterface.doCancel();
            }
            // This runs for every button, so any click closes the dialog once its callback
            // returns.
            dismiss();
        }
    }
}
