/*
 * Reports an upload-and-post attempt: whether the files uploaded, whether the post updated, a
 * message, and per-file status entries.
 */
package com.telrilor.library.commons.bean.community;

import java.util.List;

public class UploadFileResponse1 {


    /**
     * fileUploadStatus : true
     * message : 发布失败:用户）此时段被列入监控，禁止发布帖子
     * postUpdateStatus : false
     */

    public boolean fileUploadStatus;
    public String message;
    public boolean postUpdateStatus;
    public List<FileStatusBean> fileStatus;

    /**
     * One entry per file; index and location arrive as strings, status as a boolean.
     */
    public static class FileStatusBean {
        /**
         * index : 1
         * location : 0
         * status : true
         */

        public String index;
        public String url;
        public String location;
        public boolean status;
    }
}
