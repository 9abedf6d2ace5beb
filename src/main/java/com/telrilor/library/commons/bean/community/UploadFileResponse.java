/*
 * Describes one uploaded file: its name, MIME type, access URL and size.
 */
package com.telrilor.library.commons.bean.community;

public class UploadFileResponse {

    public String fileName;//":"TN287a2db80f313c_0.png",//文件名
    public String type;//":"image/png",//文件类型
    public String url; //文件访问地址
    public int size; //文件大小（B）
}
