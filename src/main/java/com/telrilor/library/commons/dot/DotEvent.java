/*
 * Task for one user action event. When it runs, it turns the current and previous page schemas
 * into route paths and stamps the page data with the sequence number and referrer. It then sends
 * the UbtEvent through the routed DotService with the kind "event".
 */
package com.telrilor.library.commons.dot;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.commons.dot.bean.UbtEvent;
import com.telrilor.library.commons.dot.bean.UbtPageData;
import com.telrilor.library.commons.dot.task.BasicTask;
import com.telrilor.library.commons.service.DotService;

public class DotEvent extends BasicTask {
    public String currentSchema;//当前地址
    public String lastschema;  //上个地址
    public int  pn;//前驱端全局递增的序号
    public String eventId; //事件code

    public String currentAroute; //当前页面的aroute地址
    public String lastAroute; //上一个页面的aroute地址

    public UbtPageData ubtPageData;

    @Override
    public void execute() {
        final DotService dotService = (DotService) ARouter.getInstance().build("/library/DotServiceImpl").navigation();
        if (dotService!=null) {

            // Callers may pass null page data; a fresh object lets pn and rf still be set.
            if (ubtPageData==null){
                ubtPageData =new UbtPageData();
            }

            //将页面schema转换为aroute地址

           if (!TextUtils.isEmpty(currentSchema)){
               // The scheme prefix is stripped, so prefix plus "home/main" becomes "home/main"; an
               // empty schema leaves the field as it was.
               currentAroute=currentSchema.replace("tinsecretapp://","");
           }

            if (!TextUtils.isEmpty(lastschema)){
                lastAroute=lastschema.replace("tinsecretapp://","");
            }

            UbtEvent initEvent = UbtEvent.getInstance();

            ubtPageData.pn=pn;
            // rf stays null when no previous schema was recorded.
            ubtPageData.rf=lastAroute;

            initEvent.setCommonParams(currentAroute,eventId,"event",lastAroute,ubtPageData);

            dotService.commonDotEvent(initEvent);
        }
    }
}
