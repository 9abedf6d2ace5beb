/*
 * Holds a response made of string flag, msg and status fields and a boolean result.
 */
package com.telrilor.library.commons.discovery.bean.result;

public class RemoveResult  {

    public String flag;
    public String msg;
    public String status;
    public boolean result;
}
