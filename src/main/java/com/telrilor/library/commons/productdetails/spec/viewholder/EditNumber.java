/*
 * Callback for the quantity editor: it receives each accepted count and the keyboard listener that
 * the editor registers.
 */
package com.telrilor.library.commons.productdetails.spec.viewholder;

import com.telrilor.library.commons.productdetails.spec.utils.KeyboardChangeListener;

public interface EditNumber {

    /**
     * 输入框输入值变化
     */
    void inputMumber(int number);

    void setKeyBoardListener(KeyboardChangeListener.KeyBoardListener listener);
}
