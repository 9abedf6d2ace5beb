/*
 * Text view for money amounts: each plain String it receives loses trailing decimal zeros. When
 * decimals_split is on, the first '¥' and everything from the first '.' to the end are drawn at
 * the relative size from decimals_split_size. The constructor reads both attributes after the
 * super constructor and then re-applies the text. setText chooses between strs and changFloatSize,
 * and changFloatSize calls strs first.
 */
package com.telrilor.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telrilor.library.R;

public class AmountTextView extends AppCompatTextView {
    //是否分离小数点前后文本
    private boolean decimalsSplit;
    //分离小数点后字体大小百分比大小（float）
    private float decimalsSplitSize;

    public AmountTextView(Context context) {
        this(context, null);
    }

    public AmountTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        // Only the split case needs this extra pass, because text set during the super constructor
        // has already been trimmed by strs.
        if (decimalsSplit && getText() instanceof String) {
            setText(getText());
        }
    }

    void initView(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AmountTextView);
        decimalsSplit = ta.getBoolean(R.styleable.AmountTextView_decimals_split, false);
        // Missing attributes fall back to defaults: splitting off, and a size factor of 0.6 of the
        // normal text size.
        decimalsSplitSize = ta.getFloat(R.styleable.AmountTextView_decimals_split_size, 0.6f);
        ta.recycle();
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The argument is ignored, so every call installs the typeface loaded from the
        // amount_font.otf asset.
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "amount_font.otf"));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Only plain Strings are reformatted; spanned or other CharSequence text is shown as
        // given. Calls made during the super constructor run before initView, so they see
        // decimalsSplit as false; the constructor applies the text again after initView.
        if (text instanceof String) {
            if (decimalsSplit) {
                super.setText(changFloatSize((String) text, decimalsSplitSize), type);
            } else {
                super.setText(strs((String) text), type);
            }
        } else {
            super.setText(text, type);
        }
    }

    /**
     * float 样式设置
     *
     * @param text            text
     * @param floatSizeString float ss
     * @return
     */
    public SpannableString changFloatSize(String text, float floatSizeString) {
        String value = strs(text);
        SpannableString spannableFilePath = new SpannableString(value);
        // Trace: "¥12.50" is trimmed to "¥12.5", so the sign at [0,1) and ".5" at [3,5) get the
        // relative size while "12" keeps full size.
        if (value.contains("¥")) {
            spannableFilePath.setSpan(new RelativeSizeSpan(floatSizeString), value.indexOf("¥"), value.indexOf("¥") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (value.contains(".")) {
            spannableFilePath.setSpan(new RelativeSizeSpan(floatSizeString), value.indexOf("."), value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableFilePath;
    }

    /**
     * 10.00   --> 10
     * 10.300   -->  10.3
     *
     * @param str str
     * @return
     */
    private String strs(String str) {
        // Trimming needs a '.' after position 0, so "100" keeps its zeros. "10.300" becomes
        // "10.3", and "10.00" becomes "10." and then "10".
        if (str.indexOf(".") > 0) {
            str = str.replaceAll("0+?$", "");//去掉多余的0
            str = str.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return str;
    }
}
