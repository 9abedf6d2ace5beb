package com.jalronex.tinsecret.chat.sdk.sensitive.trie;

/**
 * A piece of tokenized text: either a matched keyword or the text between matches.
 */
public class Token {

    private final String fragment;
    private final boolean match;

    public Token(String fragment, boolean match) {
        this.fragment = fragment;
        this.match = match;
    }

    public String getFragment() {
        return fragment;
    }

    public boolean isMatch() {
        return match;
    }
}
