/*
 * Formats and parses dates with SimpleDateFormat in the device's default locale. Each method
 * builds a new formatter from its pattern argument, so calls share no formatter state.
 */
package com.jalronex.tinsecret.chat.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date patterns and formatting used by the chat part. Callers pass the patterns through
 * toPattern(), so each call formats with its own SimpleDateFormat.
 */
public class DateUtils {

    /**
     * The methods below never read these shared formatter objects; each builds its own formatter
     * from the pattern string it is given.
     */
    public static final SimpleDateFormat YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat YYYY_MM_DD_HH_MM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat MM_DD_HH_MM_SS = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * A null date gives "" instead of throwing, so callers can show a missing time directly.
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A ParseException (text that doesn't match) and a NullPointerException (null text or pattern)
     * both return null, so callers must check the result. parse reads from the start of the text
     * and may ignore trailing characters.
     */
    public static Date parseDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * "HH:mm" of a millisecond time.
     */
    public static String getHourAndMin(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static String getTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Formats exactly like getTime; only the pattern decides whether a year appears.
     */
    public static String getYearTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
