/*
 * Models a publish response: a message, the created feed record, a post type and the list of image
 * entries, all as public fields with no logic.
 */
package com.telrilor.library.commons.bean.community;

import com.telrilor.library.dbbean.ImagesUrlBean;

import java.util.List;

public class PublishNewsResponse1 {

    public String message;
    public FeedInfoBean feedInfo;
    public String snsPostType;
    public List<ImagesUrlBean> imagesUrl;

    /**
     * Feed record for the new post; counts are ints, createTime and updateTime are longs, and
     * isVisible and isDeleted are ints rather than booleans.
     */
    public static class FeedInfoBean {

        public String id;
        public int userId;
        public String mobile;
        public String content;
        public String images;
        public String videos;
        public int isVisible;
        public int isDeleted;
        public int slashCt;
        public int upCt;
        public int viewCt;
        public int commentCt;
        public int shareCt;
        public int weightedViewCt;
        public long createTime;
        public long updateTime;
        public int version;
        public int lng;
        public int lat;
        public String feedType;
        public int sourceType;
        public int refId;
        public String userContext;
        public String context;
    }

}
