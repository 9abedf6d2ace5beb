/*
 * Declares an interface with no methods and no constants.
 */
package com.ixletra.lib.callback;

public interface CameraDataCallBack {

}
