/*
 * Formats a bank card number while it is typed, grouping characters in fours separated by spaces.
 * beforeTextChanged records the old length and space count. onTextChanged copies the new text into
 * the shared buffer and arms isChanged. afterTextChanged rebuilds the spacing, writes it back and
 * moves the cursor past any added spaces. Writing back re-enters all three callbacks, and the
 * nested pass always ends with isChanged false, so it never reformats a second time.
 */
package com.telrilor.library.view;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡卡号输入
 */

public class ECardTextWatcher implements TextWatcher {

    private EditText editText;
    private static final int DEFAULT_MAX_LENGTH = 19;
    private int maxLength = DEFAULT_MAX_LENGTH; // editText最大输入长度
    private int beforeTextLength = 0;// 输入前text长度
    private boolean isChanged = false;// 当添加空格之后，重新设置内容时会为true
    private int space = 0;// 输入前文本中的空格数
    private StringBuffer buffer = new StringBuffer();

    public ECardTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        // The constructor registers the watcher itself, which is why bind can discard the new
        // instance; each call attaches one more watcher to the EditText.
        editText.addTextChangedListener(this);
    }

    public static void bind(EditText editText) {
        new ECardTextWatcher(editText, DEFAULT_MAX_LENGTH);
    }

    public static void bind(EditText editText, int maxLength) {
        new ECardTextWatcher(editText, maxLength);
    }

    /**
     * 输入文字前的状态
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeTextLength = s.length();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        space = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                space++;
            }
        }
    }

    /**
     * 输入文字中的状态
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int currentLength = s.length();
        buffer.append(s.toString());
        if (currentLength != beforeTextLength) {
            // Text of three characters or fewer, and any edit that keeps the length unchanged, is
            // never reformatted.
            if (currentLength > 3) {
                if (!isChanged) {
                    isChanged = true;
                    return;
                }
            }
        }
        isChanged = false;
    }

    /**
     * 输入文字后的状态
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (isChanged) {
            int location = editText.getSelectionEnd();
            int index = 0;
            while (index <  buffer.length()) {
                if ( buffer.charAt(index) == ' ') {
                    buffer.deleteCharAt(index);
                } else {
                    index++;
                }
            }
            index = 0;
            int nums = 0;
            while (index < buffer.length()) {
                // Positions 4, 9, 14 and so on get a space, which gives groups of four. For
                // example, "12345" becomes "1234 5" with nums at 1, so with no spaces before, the
                // cursor moves from 5 to 6.
                if (index % 5 == 4) {
                    buffer.insert(index, ' ');
                    nums++;
                }
                index++;
            }

            if (nums > space) { // 新增内容对应增加了空格数
                location += (nums - space);
            }
            char[] tempChar = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), tempChar, 0);
            String bankCardString = buffer.toString();
            if (location > bankCardString.length()) {
                location = bankCardString.length();
            } else if (location < 0) {
                location = 0;
            }
            editText.setText(bankCardString);
            Editable edtextable = editText.getText();
            try {
                // Within this class, maxLength is used only to cap the cursor position, not the
                // text length.
                Selection.setSelection(edtextable, Math.min(location, maxLength));
            } catch (Exception e) {
                e.printStackTrace();

            }
            isChanged = false;
        }
    }
}
