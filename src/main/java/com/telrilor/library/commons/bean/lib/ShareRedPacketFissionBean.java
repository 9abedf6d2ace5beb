/*
 * Plain red-packet share record: titles, maxNum, friend photo URL, link URL, order code.
 */
package com.telrilor.library.commons.bean.lib;

public class ShareRedPacketFissionBean {

   public String subTitle;
   public String title;
   public int maxNum;
   public String friendPhotoUrl;
   public String linkUrl;

   public String orderCode;

}
