/*
 * Groups red-packet share details with the entry's visibility flag and H5 address.
 */
package com.telrilor.library.commons.bean.lib;

public class ShareRedPacketBean {

   public ShareRedPacketFissionBean redPacketShareInfo;
   public boolean isRedActive;// 是否显示红包入口,true:显示，false:不显示
   public  String redEntranceUrl;//点击红包入口进入h5的地址

}
