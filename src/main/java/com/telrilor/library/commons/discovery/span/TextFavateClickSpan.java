/*
 * Clickable span for a user name. It draws in the title color with no underline, and shows a grey
 * background while mPressed is true. On click it opens the routed user profile page for its id.
 * The pressed flag is set from outside through setPressed and read each time the draw state is
 * updated.
 */
package com.telrilor.library.commons.discovery.span;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.R;
import com.telrilor.library.commons.router.JumpUtils;

public class TextFavateClickSpan extends ClickableSpan {
    public Context mContext;
    public boolean mPressed;
    public String userId;


    public TextFavateClickSpan(Context context, String id) {
        mContext = context;
        userId = id;
    }


    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // A fully transparent background when not pressed replaces whatever the base class set.
        ds.bgColor = mPressed ? ContextCompat.getColor(mContext, R.color.base_B5B5B5): 0x00000000;
        ds.setColor(ContextCompat.getColor(mContext, R.color.main_title_color));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {


        // When JumpUtils.needLogin() returns true, the click does nothing more.
        boolean b= JumpUtils.needLogin();
        if (b) return;

        // A null or empty id opens nothing; otherwise the id goes as UID and Key_way is an empty
        // string.
        if (!TextUtils.isEmpty(userId)){
            ARouter.getInstance()
                    .build("/im/UserProfileActivity")
                    .withString("UID",userId)
                    .withString("Key_way","")
                    .navigation();

        }
    }


}
