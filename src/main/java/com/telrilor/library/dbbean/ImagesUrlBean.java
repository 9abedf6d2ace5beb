/*
 * Image record holding a remote url, a local path, and width and height kept as strings.
 */
package com.telrilor.library.dbbean;

import java.io.Serializable;

/**
 * 动态中的一张图片地址
 */
public class ImagesUrlBean implements Serializable {
    public String url;
    public String localPath;
    public String width;
    public String height;
}
