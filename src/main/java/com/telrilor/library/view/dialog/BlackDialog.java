/*
 * Bottom sheet that shows an icon and an amount and, on confirm, opens a page under
 * HttpConfig.H5URL. The constructor only keeps the context. setData styles the window, inflates
 * and binds the layout and sets it as the content, so setData has to run before show for the
 * dialog to have content. The confirm text and the close icon both route their clicks through
 * onClick.
 */
package com.telrilor.library.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.commons.router.JumpUtils;
import com.telrilor.library.config.HttpConfig;
import com.telrilor.library.utils.GlideUtil;

public class BlackDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "BlackDialog";
    private Context context;
    private ImageView iv_vip_icon;
    private TextView vip_amount, tv_confirm;
    private ImageView iv_close;

    public BlackDialog(Activity mContext) {
        super(mContext, R.style.Theme_Light_NoTitle_Dialog);
        this.context = mContext;
    }

    /**
     * The window is full width, wraps its height, sits at the bottom with 50% dim, and gets a
     * translucent status bar on API 19 and above. An empty icon URL or amount leaves the layout's
     * default; an amount of "99" is shown as "¥99".
     */
    public void setData(String amount, String iconurl) {
        Window m_window = getWindow();
        m_window.setWindowAnimations(R.style.Animation_Bottom_Rising); //添加动画
        m_window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = m_window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        m_window.setAttributes(lp);
        m_window.setDimAmount(0.5f);//设置灰度
        m_window.setGravity(Gravity.BOTTOM);//设置窗口位置，默认居中

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.vip_heijin_open, null);
        iv_vip_icon = (ImageView) view.findViewById(R.id.iv_vip_icon);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        vip_amount = (TextView) view.findViewById(R.id.vip_amount);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        iv_close.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        if (!TextUtils.isEmpty(iconurl)) {
            GlideUtil.load(context, iconurl, iv_vip_icon);
        }
        if (!TextUtils.isEmpty(amount)) {
            vip_amount.setText("¥" + amount);
        }
        setContentView(view);

    }


    @Override
    public void onClick(View view) {
        // Views are matched by identity against the two bound views. If navigation throws, the
        // exception is printed and dismiss is skipped, so the dialog stays open.
        if (view == tv_confirm) {
            try {
                JumpUtils.toActivity(HttpConfig.H5URL + "/hj/index?tracecode=f72675f3a39e467aaf6ea023b52353a1");
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view == iv_close) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
