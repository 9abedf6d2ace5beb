/*
 * Builds a bottom-anchored action sheet. Builder collects a title, rows with their listeners,
 * cancel text and cancel behaviour into one Params object, and create hands it to initData, which
 * sizes the window and turns each entry into a TextView. Rows get top, center, bottom or singleton
 * backgrounds by position and are separated by one-pixel dividers, so views must be added in list
 * order. addSheet can append rows to a built dialog, restyling the previous last row so the
 * rounded ends stay right.
 */
package com.telrilor.library.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilor.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部类似ios的SheetDialog
 *
 */
public class SheetDialog extends Dialog {

    /**
     * Holds, in order, the optional title, the rows and the dividers; addSheet reads its last
     * child to adjust backgrounds.
     */
    private ViewGroup layContainer;
    private boolean hasTitle;
    /**
     * Shared by every row and divider; the divider height is one pixel, not one dp.
     */
    private LinearLayout.LayoutParams lpItem, lpDivider;
    private Params p;
    private int spacing;


    public SheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Sets p and layContainer, which addItem, addLine and addSheet all use, so it has to run
     * before any of them; Builder.create calls it right after construction.
     */
    public void initData(Params p) {
        this.p = p;
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Animation_Bottom_Rising);
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        // Full screen width and content height, pinned to the bottom with a light 0.3 dim so the
        // sheet rises over the screen.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        window.setDimAmount(0.3f);
        window.setGravity(Gravity.BOTTOM);

        View view = LayoutInflater.from(p.context).inflate(R.layout.lib_sheet_dialog, null);
        TextView vCancel = view.findViewById(R.id.vCancel);
        layContainer = view.findViewById(R.id.layContainer);

        lpItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Example: density 2.75 gives (int) 3.25 = 3, so spacing is 36 pixels of padding above and
        // below each row and the title.
        float scale = p.context.getResources().getDisplayMetrics().density;
        // one dp rounded to pixels, times 12
        spacing = (int) (scale + 0.5f) * 12;

        hasTitle = !TextUtils.isEmpty(p.menuTitle);
        if (hasTitle) {
            TextView tv = new TextView(p.context);
            tv.setLayoutParams(lpItem);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(p.context.getResources().getColor(R.color.text_max_grey));
            tv.setText(p.menuTitle);
            tv.setTextSize(16);
            tv.setPadding(0, spacing, 0, spacing);
            tv.setBackgroundResource(R.drawable.sheet_dialog_top_selector);
            layContainer.addView(tv);
            addLine();
        }
        for (int i = 0; i < p.menuList.size(); i++) {
            addItem(i);
        }

        if (!TextUtils.isEmpty(p.cancelText)) {
            vCancel.setText(p.cancelText);
        }
        // A custom cancel listener replaces the default dismiss, so it must close the dialog
        // itself if that is wanted; it receives 0 as which.
        if (p.cancelListener != null) {
            vCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p.cancelListener.onClick(SheetDialog.this, 0);
                }
            });
        } else {
            vCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        setContentView(view);
        // canCancel governs both back presses and outside touches together.
        setCanceledOnTouchOutside(p.canCancel);
        setCancelable(p.canCancel);
    }

    /**
     * Appends a row to a built dialog and to the shared Params list. Any exception is printed and
     * swallowed, so a failure adds no row and the caller is not told.
     */
    public void addSheet(String funcName, DialogInterface.OnClickListener listener) {
        try {
            Sheet s = new Sheet(funcName, listener);
            p.menuList.add(s);
            ViewGroup contentView = layContainer;
            View lastChild = contentView.getChildAt(contentView.getChildCount() - 1);
            // The current last row stops being the bottom, so it switches to the center background
            // (top if it was a lone row with no title) before the new row is appended.
            if (lastChild != null) {
                lastChild.setBackgroundResource(p.menuList.size() == 2 && !hasTitle
                        ? R.drawable.sheet_dialog_top_selector : R.drawable.sheet_dialog_center_selector);

                // addItem only puts a divider after rows that are not last, so the divider between
                // the old last row and the new one is added here. When the container is empty,
                // lastChild is null and the new row gets the singleton background.
                addLine();
            }
            addItem(p.menuList.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void addLine() {
        View line = new View(p.context);
        line.setLayoutParams(lpDivider);
        line.setBackgroundColor(0xFFCED2D6);
        layContainer.addView(line);
    }

    /**
     * Background by position. With three rows and no title, index 0 gets top, 1 gets center and 2
     * gets bottom. With a title, index 0 gets center, and a lone row gets singleton. The index
     * must exist in menuList.
     */
    private void addItem(final int finalI) {
        final Sheet s = p.menuList.get(finalI);
        TextView tv = new TextView(p.context);
        tv.setLayoutParams(lpItem);
        int resId = 0;
        if (p.menuList.size() > 1) {
            if (finalI == 0) {
                resId = hasTitle ? R.drawable.sheet_dialog_center_selector : R.drawable.sheet_dialog_top_selector;
            } else if (finalI == p.menuList.size() - 1) {
                resId = R.drawable.sheet_dialog_bottom_selector;
            } else {
                resId = R.drawable.sheet_dialog_center_selector;
            }
        } else if (p.menuList.size() == 1) {
            resId = R.drawable.sheet_dialog_singleton_selector;
        }

        tv.setBackgroundResource(resId);
        tv.setPadding(0, spacing, 0, spacing);
        tv.setGravity(Gravity.CENTER);
        tv.setText(s.funName);
        tv.setTextColor(p.context.getResources().getColor(R.color.text_max_grey));
        tv.setTextSize(16);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the row index as which; the sheet is not dismissed here,
                // so the listener decides.
                s.listener.onClick(SheetDialog.this, finalI);
            }
        });
        layContainer.addView(tv);

        if (finalI != p.menuList.size() - 1) {
            addLine();
        }

    }

    static class Sheet {
        public String funName;
        public DialogInterface.OnClickListener listener;

        public Sheet(String funName, DialogInterface.OnClickListener listener) {
            this.funName = funName;
            this.listener = listener;
        }
    }

    /**
     * Shared by Builder and the dialog rather than copied, so rows added through either end up in
     * the same list.
     */
    public static class Params {
        private final List<Sheet> menuList = new ArrayList<>();
        private String menuTitle;
        private String cancelText;
        private DialogInterface.OnClickListener cancelListener;
        private boolean canCancel = true;
        private Context context;
    }

    /**
     * @ClassName: Builder
     * @Description: 链式调用,代替AlertDialog.Builder
     */
    public static class Builder {
        private final Params p;
        /**
         * Picks the theme in create: true gives the shadowed theme, false the no-shadow one; it
         * starts true.
         */
        private boolean shadow = true;

        public Builder(Context context) {
            p = new Params();
            p.context = context;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(String title) {
            p.menuTitle = title;
            return this;
        }

        /**
         * 添加一个选项
         */
        public Builder addSheet(String funcName, DialogInterface.OnClickListener listener) {
            // Both name and listener must be non-null, or a NullPointerException is thrown while
            // building.
            if (null != listener && null != funcName) {
                Sheet s = new Sheet(funcName, listener);
                p.menuList.add(s);
                return this;
            } else {
                throw new NullPointerException("text or  listener null");
            }
        }

        public Builder setCancelListener(DialogInterface.OnClickListener onClickListener) {
            p.cancelListener = onClickListener;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            p.cancelText = cancelText;
            return this;
        }

        public Builder setCanCancel(boolean canCancel) {
            p.canCancel = canCancel;
            return this;
        }


        public SheetDialog create() {
            SheetDialog dialog = new SheetDialog(p.context, shadow ? R.style.Theme_Light_NoTitle_Dialog : R.style.Theme_Light_NoTitle_NoShadow_Dialog);
            dialog.initData(p);
            return dialog;
        }

    }
}
