/*
 * Touch handling for a TextView that highlights a TextCommentsClickSpan while it is pressed and
 * passes on only short taps as clicks. On down it records the time and the span under the finger,
 * marks that span pressed and selects its range. A move off that span clears the press and the
 * selection. Any other action clears them too, and if under 500 ms have passed since down it hands
 * the event to LinkMovementMethod. On an up event that class runs the span's click. mStartTime and
 * mTextClickSpan hold state from one event to the next within this instance.
 */
package com.telrilor.library.commons.discovery.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextCommentsMovementMethod extends LinkMovementMethod {

    private long mStartTime; // 在TextView的touch事件设置的时间
    private TextCommentsClickSpan mTextClickSpan;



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
            TextCommentsClickSpan textSpan = getTextSpan(widget, buffer, event);
            // Moving within the same span keeps it pressed; moving to plain text or to another
            // span cancels the tap for the rest of the gesture.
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
                // A press held 500 ms or longer is dropped without a click.
                if ((System.currentTimeMillis() - mStartTime) < 500) {
                    super.onTouchEvent(widget, buffer, event);
                }
            }
        }
        // Every event is reported as handled, even one that touches no span.
        return true;
    }

    private TextCommentsClickSpan getTextSpan(TextView widget, Spannable spannable,
                                              MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touch coordinates are turned into layout coordinates by removing the padding and adding
        // the scroll offset.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        // The line is chosen from y and the character offset within it from x.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        TextCommentsClickSpan[] link = spannable.getSpans(offset, offset, TextCommentsClickSpan.class);
        TextCommentsClickSpan hitSpan = null;
        if (link.length > 0) {
            // If spans overlap at the offset, the first one returned is used; with none the result
            // is null.
            hitSpan = link[0];
        }
        return hitSpan;
    }
}
