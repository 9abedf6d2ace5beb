/*
 * Holds a file path and a file name as two plain public strings.
 */
package com.telrilor.library.commons.bean.user;

public class UploadImgBean {

    public String filePath;
    public String fileName;
}
