/*
 * Serializable post record with ids, text, an optional video path, an image list, an int state
 * code and a long creation time.
 */
package com.telrilor.library.dbbean;

import java.io.Serializable;
import java.util.List;

/**
 * 待发布（或发布失败待重发）的一条动态
 */
public class PostBean implements Serializable {
    public long feedId;
    public long activityId;
    public String activityName;
    public String content;
    public String videoPath;
    public List<ImagesUrlBean> images;
    public int state;
    public long createTime;
}
