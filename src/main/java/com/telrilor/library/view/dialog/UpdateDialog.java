/*
 * Shows a version-update prompt as a centered dialog fragment. Callers create it with getInstance
 * and pass text, URL, title and the mandatory flag through setData before showing it, since
 * initView reads them when the view is built. In optional mode the user can decline, close or
 * start the download. In mandatory mode only the must_update row is visible and the dialog stays
 * open after a download starts. Downloads go through an UpdateVersionService looked up by route
 * path.
 */
package com.telrilor.library.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.R;
import com.telrilor.library.commons.service.UpdateVersionService;

/**
 * 版本升级dialog
 *
 */
public class UpdateDialog extends DialogFragment implements View.OnClickListener {

    private String des;
    private String downloadUrl;
    private String title;
    private boolean isMust;

    private TextView testResult;

    private TextView buttom_thx;

    private TextView buttom_update;

    private TextView buttom_update_ok;

    private ImageView image_close;

    private LinearLayout update;
    private LinearLayout must_update;

    /**
     * Each button is matched by identity against the fields set in initView; errors, such as a
     * failed service lookup, are printed and swallowed.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == image_close) {
                dismissAllowingStateLoss();
            } else if (v == buttom_thx) {
                dismiss();
            } else if (v == buttom_update) {
                UpdateVersionService updateVersionService = (UpdateVersionService) ARouter.getInstance().build("/update/UpdateVersionServiceImpl").navigation();
                updateVersionService.addDownloadTask(getContext(), downloadUrl, title, des);
                dismiss();
            } else if (v == buttom_update_ok) {
                // Unlike the optional button, this one does not dismiss, so a mandatory prompt
                // stays on screen and can be tapped again.
                UpdateVersionService updateVersionService = (UpdateVersionService) ARouter.getInstance().build("/update/UpdateVersionServiceImpl").navigation();
                updateVersionService.addDownloadTask(getContext(), downloadUrl, title, des);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only fills fields and puts nothing in fragment arguments, so call it on each new instance
     * before showing.
     */
    public void setData(String des, boolean isMust, String downloadUrl, String title) {
        this.des = des;
        this.isMust = isMust;
        this.downloadUrl = downloadUrl;
        this.title = title;
    }

    public void initView(View view) {
        try {
            testResult = view.findViewById(R.id.testResult);
            buttom_thx = view.findViewById(R.id.buttom_thx);
            buttom_update = view.findViewById(R.id.buttom_update);
            buttom_update_ok = view.findViewById(R.id.buttom_update_ok);
            image_close = view.findViewById(R.id.image_close);
            update = view.findViewById(R.id.update);
            must_update = view.findViewById(R.id.must_update);
            image_close.setOnClickListener(this);
            buttom_thx.setOnClickListener(this);
            buttom_update.setOnClickListener(this);
            buttom_update_ok.setOnClickListener(this);
            // Mandatory mode hides the optional button row and the close icon, leaving must_update
            // as the only action row.
            if (isMust) {
                update.setVisibility(View.GONE);
                must_update.setVisibility(View.VISIBLE);
                image_close.setVisibility(View.GONE);
            } else {
                update.setVisibility(View.VISIBLE);
                must_update.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(des)) {
                testResult.setText(des);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static UpdateDialog getInstance() {

        return new UpdateDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the theme applies when the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogProgress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setDimAmount(0.6f);
        View view = inflater.inflate(R.layout.lib_update_dialog, container, false);
        try {
            // The window fills the screen so the layout controls the visible card;
            // onActivityCreated then centers it.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        // Back and outside touches do not cancel. However, outside mandatory mode the key listener
        // below dismisses on any key event, back included. Returning false leaves the event
        // unconsumed.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up, so an optional prompt closes on the
                // first key down; in mandatory mode keys do nothing here.
                if (!isMust) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

}
