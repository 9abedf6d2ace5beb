package com.jalronex.tinsecret.chat.emoji;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text with emoji and marked words. Emoji are Unicode characters (EmojiManager), which text views
 * draw themselves, so the text keeps them as they are.
 */
public class MoonUtils {

    public static final String SENSITIVE_START = "<sensitive>";
    public static final String SENSITIVE_END = "</sensitive>";

    /**
     * The text ready to show with its emoji.
     */
    public static CharSequence replaceEmoticons(Context context, String value, float scale, int align) {
        return new SpannableStringBuilder(value == null ? "" : value);
    }

    /**
     * Shows value with its emoji in a TextView or EditText.
     */
    public static void identifyFaceExpression(Context context, View textView, String value, int align) {
        CharSequence text = replaceEmoticons(context, value, 1f, align);
        if (textView instanceof EditText) {
            EditText editText = (EditText) textView;
            editText.setText(text);
            editText.setSelection(text.length());
        } else if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
    }

    /**
     * Puts the text back into the input with each <sensitive>word</sensitive> shown in red and
     * the tags removed.
     */
    public static void makeSpannableStringSensitiveTags(Context context, EditText editText, String taggedWords, int align) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String rest = taggedWords == null ? "" : taggedWords;
        while (true) {
            int start = rest.indexOf(SENSITIVE_START);
            int end = start < 0 ? -1 : rest.indexOf(SENSITIVE_END, start);
            if (start < 0 || end < 0) {
                builder.append(rest);
                break;
            }
            builder.append(rest.substring(0, start));
            int spanStart = builder.length();
            builder.append(rest.substring(start + SENSITIVE_START.length(), end));
            builder.setSpan(new ForegroundColorSpan(Color.RED), spanStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            rest = rest.substring(end + SENSITIVE_END.length());
        }
        editText.setText(builder);
        editText.setSelection(builder.length());
    }
}
