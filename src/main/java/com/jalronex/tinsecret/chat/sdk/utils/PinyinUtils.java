package com.jalronex.tinsecret.chat.sdk.utils;

import android.icu.text.Transliterator;
import android.util.Log;

/**
 * Latin spelling of a name (Chinese characters turned into pinyin, tones removed, upper case), used
 * to sort and index contacts.
 */
public class PinyinUtils {

    private static Transliterator transliterator;

    public static String getPinyin(String str) {
        if (StrUtil.isEmpty(str)) {
            return "";
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return transliterator.transliterate(str).replace(" ", "").toUpperCase();
        } catch (Throwable e) {
            Log.e("PinyinUtils", "getPinyin: ", e);
            return str.toUpperCase();
        }
    }
    /**
     * Pinyin used to index a list: "#" when the name does not start with a letter.
     */
    public static String getIndexPinyin(String str) {
        String pinyin = getPinyin(str);
        if (StrUtil.isEmpty(pinyin) || pinyin.charAt(0) < 'A' || pinyin.charAt(0) > 'Z') {
            return "#";
        }
        return pinyin;
    }
}
