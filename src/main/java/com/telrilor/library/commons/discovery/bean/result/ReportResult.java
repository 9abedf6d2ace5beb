/*
 * Unlike the other result types, flag and status here are ints; msg and result complete the
 * response.
 */
package com.telrilor.library.commons.discovery.bean.result;

public class ReportResult {

    public int flag;
    public String msg;
    public int status;
    public boolean result;
}
