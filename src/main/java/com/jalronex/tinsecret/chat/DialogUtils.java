/*
 * Static UI helpers: one shared progress dialog, toasts, a location prompt that answers a WebView,
 * and one shared alert modal built from an AlertModal. showProgress dismisses any earlier progress
 * dialog before making a new one. showWebViewDialog builds its dialog only when none is held and
 * otherwise rebinds the open one. The held dialog is cleared by its dismiss listener, the close
 * icon or closeWebViewDialog, so the next call builds a fresh dialog.
 */
package com.jalronex.tinsecret.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.base.GlideUtils;
import com.jalronex.tinsecret.base.LogUtils;
import com.jalronex.tinsecret.base.MyProgressDialog;
import com.jalronex.tinsecret.base.SystemUtils;
import com.jalronex.tinsecret.gsonResponse.AlertModal;

public class DialogUtils {

    /**
     * The single progress dialog that both showProgress and hideProgress act on.
     */
    private static MyProgressDialog progress;

    public static void showProgress(Context mContext) {
        // Dismisses the previous dialog first so it is not left on screen once its reference is
        // overwritten.
        if (progress != null) {
            progress.dismiss();
        }
        progress = new MyProgressDialog(mContext);
        progress.show();
    }

    public static void hideProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    public static void toastUtil(Context context, String info) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(info)) {
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the person whether the page of origin may have the device's location, and answers the
     * WebView with the choice.
     */
    public static void askLocation(Context context, final String origin, final GeolocationPermissions.Callback callback) {
        new AlertDialog.Builder(context)
                .setMessage(origin + " 请求获取您的位置信息")
                .setCancelable(false)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The third argument, false, tells the WebView not to keep this answer, so
                        // the page is asked again on a later request. A refusal below is likewise
                        // not kept.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    //展示alert弹窗
    private static AlertDialog dialog;

    /**
     * Synchronized on the class, so two calls never build two dialogs at once. While a dialog is
     * open, a later call reuses it and rebinds its views. With a null modal, only the close icon's
     * listener is set and the content stays as it was.
     */
    public static synchronized void showWebViewDialog(final Context context, AlertModal modal, final AlertModal.Click modelClick) {
        LogUtils.i("showWebViewDialog=", "type: ");
        // Builds a new dialog only when no dialog is held, because every dismissal path sets the
        // field back to null.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.testDlg).create();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams param = window.getAttributes();
            // A negative y offset moves the window upward from its default position by 130 pixels.
            param.y = -130;
            window.setAttributes(param);
            dialog.show();
            // The layout is set after show(), so the findViewById lookups below find the
            // webview_alert_modal views.
            dialog.setContentView(R.layout.webview_alert_modal);
            // Neither a touch outside nor back closes the dialog. Only the close icon or
            // closeWebViewDialog do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            // Clears the shared field on any dismissal, so the next showWebViewDialog builds a new
            // dialog instead of rebinding a closed one.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialog != null) {
                        dialog = null;
                    }
                }
            });
        }

        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
        ImageView ivImg = (ImageView) dialog.findViewById(R.id.ivImg);
        LinearLayout llLeft = (LinearLayout) dialog.findViewById(R.id.llLeft);
        TextView tvLeft = (TextView) dialog.findViewById(R.id.tvLeft);
        ImageView ivLeft = (ImageView) dialog.findViewById(R.id.ivLeft);
        LinearLayout llRight = (LinearLayout) dialog.findViewById(R.id.llRight);
        TextView tvRight = (TextView) dialog.findViewById(R.id.tvRight);
        ImageView ivRight = (ImageView) dialog.findViewById(R.id.ivRight);

        if (modal != null) {
            if (modal.isDeleteBtnHide()) {
                ivClose.setVisibility(View.GONE);
            } else {
                ivClose.setVisibility(View.VISIBLE);
            }

            // The content image is loaded and made clickable only when a URL is given.
            // DiskCacheStrategy.NONE keeps it out of Glide's disk cache.
            if (!TextUtils.isEmpty(modal.getContentImageUrl())) {
                GlideUtils.loadImageViewFitCenter(context, modal.getContentImageUrl(), DiskCacheStrategy.NONE, ivImg);

                ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Exceptions from the caller's callback are printed so they do not escape
                        // the click handler.
                        try {
                            if (modelClick != null) {
                                modelClick.onClickContentImage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            AlertModal.BtnBean btnLeft = modal.getBottomLeftBtn();
            AlertModal.BtnBean btnRight = modal.getBottomRightBtn();

            // A left button that is null or marked hidden collapses its whole container.
            if (btnLeft != null) {
                if (!btnLeft.isHide()) {
                    // Type "text" shows the styled TextView. Any other type shows the ImageView,
                    // loaded only if it has an image URL.
                    if ("text".equals(btnLeft.getType())) {
                        // Doubles the text width only when a right button exists and is hidden. A
                        // null right button leaves the width unchanged.
                        if (btnRight != null && btnRight.isHide()) {
                            ViewGroup.LayoutParams param = tvLeft.getLayoutParams();
                            // The tag keeps the width from before the first doubling, so a rebind
                            // does not double it twice. Example: 100 px is stored, the width
                            // becomes 200 px, and a second call still gives 200 px, not 400.
                            if (tvLeft.getTag() == null) {
                                tvLeft.setTag(param.width);
                            }
                            param.width = (Integer) tvLeft.getTag() * 2;
                            tvLeft.setLayoutParams(param);
                        }

                        tvLeft.setText(btnLeft.getText());
                        // The text color is parsed without an emptiness check. Color.parseColor
                        // throws IllegalArgumentException for a string it cannot parse, and that
                        // exception is not caught here.
                        tvLeft.setTextColor(Color.parseColor(btnLeft.getTextColor()));
                        // Adds a rounded background, with a 15 dp radius converted to pixels, only
                        // when a background color is given.
                        if (!TextUtils.isEmpty(btnLeft.getBackgroundColor())) {
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(SystemUtils.Dp2Px(context, 15.0F));
                            drawable.setColor(Color.parseColor(btnLeft.getBackgroundColor()));
                            tvLeft.setBackground(drawable);
                        }

                        tvLeft.setVisibility(View.VISIBLE);
                        ivLeft.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(btnLeft.getImageUrl())) {
                            GlideUtils.loadImageViewFitCenter(context, btnLeft.getImageUrl(), DiskCacheStrategy.NONE, ivLeft);
                        }
                        ivLeft.setVisibility(View.VISIBLE);
                        tvLeft.setVisibility(View.GONE);
                    }
                    // Clicking the button only calls the caller's callback and does not dismiss
                    // the dialog.
                    llLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (modelClick != null) {
                                    modelClick.onClickLeftButton();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    llLeft.setVisibility(View.VISIBLE);
                } else {
                    llLeft.setVisibility(View.GONE);
                }
            } else {
                llLeft.setVisibility(View.GONE);
            }

            // Mirrors the left-button logic with the sides swapped. The width doubles only when
            // the left button exists and is hidden.
            if (btnRight != null) {
                if (!btnRight.isHide()) {
                    if ("text".equals(btnRight.getType())) {
                        if (btnLeft != null && btnLeft.isHide()) {
                            ViewGroup.LayoutParams param = tvRight.getLayoutParams();
                            if (tvRight.getTag() == null) {
                                tvRight.setTag(param.width);
                            }
                            param.width = (Integer) tvRight.getTag() * 2;
                            tvRight.setLayoutParams(param);
                        }

                        tvRight.setText(btnRight.getText());
                        tvRight.setTextColor(Color.parseColor(btnRight.getTextColor()));
                        if (!TextUtils.isEmpty(btnRight.getBackgroundColor())) {
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(SystemUtils.Dp2Px(context, 15.0F));
                            drawable.setColor(Color.parseColor(btnRight.getBackgroundColor()));
                            tvRight.setBackground(drawable);
                        }

                        tvRight.setVisibility(View.VISIBLE);
                        ivRight.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(btnRight.getImageUrl())) {
                            GlideUtils.loadImageViewFitCenter(context, btnRight.getImageUrl(), DiskCacheStrategy.NONE, ivRight);
                        }
                        ivRight.setVisibility(View.VISIBLE);
                        tvRight.setVisibility(View.GONE);
                    }
                    llRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (modelClick != null) {
                                    modelClick.onClickRightButton();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    llRight.setVisibility(View.VISIBLE);
                } else {
                    llRight.setVisibility(View.GONE);
                }
            } else {
                llRight.setVisibility(View.GONE);
            }
        }

        // Set on every call, even with a null modal. dismiss() also runs the dismiss listener,
        // which clears the field as well.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * Does nothing when no dialog is held. Exceptions from dismiss are printed, not thrown.
     */
    public static void closeWebViewDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
