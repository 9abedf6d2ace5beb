/*
 * Declares a routed provider contract for post upload work: handling pending tasks, re-uploading a
 * post by feed id with a boolean result callback, and tracking which feed ids are uploading now.
 */
package com.telrilor.library.commons.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.telrilor.library.dbbean.PostBean;

public interface CommunityService extends IProvider {
    void dealTask();
    void dealTaskOne(PostBean postBean);
    void deleteByFeedid(String id);

    public interface DoTaskCall{
        void uploadPostAgainResult(boolean result);
    }
    void uploadPostAgain(String feedId, DoTaskCall doTaskCall);

    boolean isUploading(String feedid);
    void addUploadingFeedid(String id);
    void removeUploadingFeedid(String id);
}
