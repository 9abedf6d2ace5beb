/*
 * Page-view tracking task run from the task queue. execute looks up the tracking service through
 * ARouter and turns the current and previous page schemas into route paths. It then fills a
 * UbtEvent with the page, duration and pv type and hands the event to the service. Nothing happens
 * when the service lookup returns null.
 */
package com.telrilor.library.commons.dot;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.telrilor.library.commons.dot.bean.UbtEvent;
import com.telrilor.library.commons.dot.bean.UbtPageData;
import com.telrilor.library.commons.dot.task.BasicTask;
import com.telrilor.library.commons.service.DotService;

/**
 * 页面浏览埋点：pvType "17" 入页，"18" 出页（duration 为停留秒数）
 */
public class DotPV extends BasicTask {
    public String currentSchema;//当前地址
    public String lastschema;  //上个地址
    public int pn;//前驱端全局递增的序号
    public String duration; //停留时长
    public String pvType; //入页或出页

    public String currentAroute; //当前页面的aroute地址
    public String lastAroute; //上一个页面的aroute地址

    public UbtPageData ubtPageData;

    @Override
    public void execute() {
        final DotService dotService = (DotService) ARouter.getInstance().build("/library/DotServiceImpl").navigation();
        if (dotService != null) {
            // A missing page-data object is created so that pn and rf can always be set on it.
            if (ubtPageData == null) {
                ubtPageData = new UbtPageData();
            }
            //将页面schema转换为aroute地址
            if (!TextUtils.isEmpty(currentSchema)) {
                // Only the scheme prefix is removed, and a schema without that prefix is used
                // unchanged as the route. An empty schema leaves the route field as it was, which
                // may be null.
                currentAroute = currentSchema.replace("tinsecretapp://", "");
            }
            if (!TextUtils.isEmpty(lastschema)) {
                lastAroute = lastschema.replace("tinsecretapp://", "");
            }
            UbtEvent pvEvent = UbtEvent.getInstance();
            ubtPageData.pn = pn;
            ubtPageData.rf = lastAroute;
            pvEvent.setCommonParams(currentAroute, duration, pvType, UbtEvent.bt_pv, lastAroute, ubtPageData);
            dotService.commonDotEvent(pvEvent);
        }
    }
}
