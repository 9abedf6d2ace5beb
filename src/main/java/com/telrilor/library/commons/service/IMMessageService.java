/*
 * Declares a routed provider contract for sending text, image, video and share-card messages to a
 * user id. Each method takes an isGroup flag after its content.
 */
package com.telrilor.library.commons.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.io.File;

public interface IMMessageService extends IProvider {

    void sendText(String userId,String text,boolean isGroup);

    void sendImage(String userId, File file,String extension,boolean isGroup);

    void sendVideo(String userId, File file, int width, int height, int duration,boolean isGroup);

    void sendShare(String userId, String shareImg, String shareUrl, String desc, String eventId, String businessName, String businessId, String pageParams, boolean isGroup);
}
