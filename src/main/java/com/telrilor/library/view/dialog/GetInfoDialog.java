/*
 * Bottom sheet that asks the user to let an app read listed profile fields, and reports the answer
 * through AuthCallBack. setData keeps the LyfAuthBean, styles the window, and inflates and binds
 * the layout. It then fills in the user's avatar and nickname and the app's icon, name and field
 * sentence. It has to run before show because it sets the content view. Cancel reports false with
 * a null message, OK reports true with the bean's lyfcode, and both then dismiss.
 */
package com.telrilor.library.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrilor.library.R;
import com.telrilor.library.commons.bean.lib.LyfAuthBean;
import com.telrilor.library.utils.GlideUtil;
import com.telrilor.library.view.QRadiusImageView;

import java.util.List;

public class GetInfoDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "GetInfoDialog";
    private Context context;
    private QRadiusImageView iv_header;
    private TextView tv_name;
    private TextView tv_content;
    private QRadiusImageView iv_logo;
    private TextView tv_username;
    private TextView bt_cancel;
    private TextView bt_ok;

    /**
     * isOk is true only for the OK button, and msg is then the lyfcode of the bean passed to
     * setData; for cancel, msg is null.
     */
    public interface AuthCallBack {
        void callBack(boolean isOk, String msg);
    }

    /**
     * Optional; if none is set, both buttons only dismiss.
     */
    private AuthCallBack authCallBack;

    public void setAuthCallBack(AuthCallBack authCallBack) {
        this.authCallBack = authCallBack;
    }

    public GetInfoDialog(Activity mContext) {
        super(mContext, R.style.Theme_Light_NoTitle_Dialog);
        this.context = mContext;
    }

    /**
     * Kept from setData so that onClick can read lyfcode when OK is tapped.
     */
    LyfAuthBean lyfAuthBeanf;

    public void setData(LyfAuthBean lyfAuthBean) {
        lyfAuthBeanf = lyfAuthBean;
        Window m_window = getWindow();
        m_window.setWindowAnimations(R.style.Animation_Bottom_Rising); //添加动画
        m_window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = m_window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        m_window.setAttributes(lp);
        // The window is full width and bottom-anchored like the other sheets, with a lighter 40%
        // dim.
        m_window.setDimAmount(0.4f);//设置灰度
        m_window.setGravity(Gravity.BOTTOM);//设置窗口位置，默认居中

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.lib_getinfo_chroose, null);
        iv_header = view.findViewById(R.id.iv_header);
        tv_name = view.findViewById(R.id.tv_name);
        tv_content = view.findViewById(R.id.tv_content);
        tv_username = view.findViewById(R.id.tv_username);
        bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
        bt_ok = (TextView) view.findViewById(R.id.bt_ok);
        iv_logo = view.findViewById(R.id.iv_logo);
        bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
        bt_ok = (TextView) view.findViewById(R.id.bt_ok);
        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        setContentView(view);

        // A null bean, or a null user or app inside it, leaves the matching views as they were
        // inflated.
        if (lyfAuthBean != null) {
            if (lyfAuthBean.user != null) {
                GlideUtil.load(context, lyfAuthBean.user.headUrl, iv_logo);
                tv_username.setText(lyfAuthBean.user.nickName);
            }
            if (lyfAuthBean.app != null) {
                GlideUtil.load(context, lyfAuthBean.app.appIcon, iv_header);
                tv_name.setText(lyfAuthBean.app.appName);
                StringBuilder stringBuilder = new StringBuilder();
                List<LyfAuthBean.AppBean.FieldsBean> fields = lyfAuthBean.app.fields;
                // Field names follow the prefix "获取你的", with "、" after each name except the last
                // two and "及" between the last two. Names A, B and C give "获取你的A、B及C", a single
                // name A gives "获取你的A", and an empty list leaves only the prefix.
                stringBuilder.append("获取你的");
                for (int i = 0; i < fields.size(); i++) {
                    LyfAuthBean.AppBean.FieldsBean fieldsBean = fields.get(i);
                    if (i == fields.size() - 1) {
                        stringBuilder.append(fieldsBean.name);
                    } else if (i == fields.size() - 2) {
                        stringBuilder.append(fieldsBean.name + "及");
                    } else {
                        stringBuilder.append(fieldsBean.name + "、");
                    }
                }
                tv_content.setText(stringBuilder.toString());
            }
        }
    }


    @Override
    public void onClick(View view) {

        // Views are compared by identity with the bound buttons, so only these two buttons react.
        if (view == bt_cancel) {
            if (authCallBack != null) {
                authCallBack.callBack(false, null);
            }
            dismiss();
        } else if (view == bt_ok) {
            if (authCallBack != null) {
                authCallBack.callBack(true, lyfAuthBeanf.lyfcode);
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
