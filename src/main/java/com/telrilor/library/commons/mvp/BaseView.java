/*
 * Three callbacks for network start, finish and error, each given op and text.
 */
package com.telrilor.library.commons.mvp;

public interface BaseView {
    public void onNetStart(String op, String text);

    public void onNetFinish(String op, String text);

    public void onNetError(String op, String text);
}
