/*
 * Plain serializable holder for a check outcome code, a message, and distance and picture-quality
 * numbers.
 */
package com.priberio.sdk.pojo;

import java.io.Serializable;

public class SdkCheckResult implements Serializable{
   public int code;//0:正常值;1:最大距离值2:最小距离值;3:最大清晰度值;4:最小清晰度值
   public String msg;
   public int maxDistance;
   public int minDistance;
   public int picQuality;
}
