/*
 * Gives a TextView the same press-and-tap behaviour as TextCommentsMovementMethod, but for
 * TextFavateClickSpan. Down stores the time and the span under the finger, marks it pressed and
 * selects it. A move onto other text cancels the press. The ending event clears the press and the
 * selection, and it forwards to LinkMovementMethod only when under 500 ms passed since down.
 */
package com.telrilor.library.commons.discovery.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextFavateMovementMethod extends LinkMovementMethod {

    private long mStartTime; // 在TextView的touch事件设置的时间
    private TextFavateClickSpan mTextClickSpan;



    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartTime = System.currentTimeMillis();
            //获取触摸区域所在位置的TextClickSpan
            mTextClickSpan = getTextSpan(widget, buffer, event);
            if (mTextClickSpan != null) {
                //将手指触摸区域的ClickSpan选中
                mTextClickSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(mTextClickSpan), buffer.getSpanEnd(mTextClickSpan));
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TextFavateClickSpan textSpan = getTextSpan(widget, buffer, event);
            // Staying on the same span keeps the press; leaving it cancels the tap for the rest of
            // this gesture.
            if (mTextClickSpan != null && textSpan != mTextClickSpan) {
                mTextClickSpan.setPressed(false);
                mTextClickSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            //touch事件结束时，判断是否时间超过500毫秒
            //并处理clickspan的点击事件
            if (mTextClickSpan != null) {
                mTextClickSpan.setPressed(false);
                mTextClickSpan = null;
                Selection.removeSelection(buffer);
                // Example: down at t and up at t+499 ms clicks, while up at t+500 ms does not.
                if ((System.currentTimeMillis() - mStartTime) < 500) {
                    super.onTouchEvent(widget, buffer, event);
                }
            }
        }
        // Every event is consumed, whether or not a span was hit.
        return true;
    }

    private TextFavateClickSpan getTextSpan(TextView widget, Spannable spannable,
                                            MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Padding is removed and scroll added so x and y match the text layout.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        TextFavateClickSpan[] link = spannable.getSpans(offset, offset, TextFavateClickSpan.class);
        TextFavateClickSpan hitSpan = null;
        if (link.length > 0) {
            // The first span found at the offset wins; null means nothing was touched.
            hitSpan = link[0];
        }
        return hitSpan;
    }
}
