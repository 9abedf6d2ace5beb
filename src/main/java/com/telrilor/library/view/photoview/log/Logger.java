/*
 * Declares five single-letter method pairs, each taking a tag and a message, with one overload
 * also taking a Throwable, and all returning an int.
 */
package com.telrilor.library.view.photoview.log;

public interface Logger {

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);


    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);


    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);
}
