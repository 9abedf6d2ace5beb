package com.jalronex.tinsecret.chat.ait;

/**
 * The input that AitManager writes mentions into.
 */
public interface AitTextChangeListener {
    /**
     * Insert content at start.
     */
    void onTextAdd(String content, int start, int length);

    /**
     * A mention of length characters starting at start lost one character; remove the rest.
     */
    void onTextDelete(int start, int length);
}
