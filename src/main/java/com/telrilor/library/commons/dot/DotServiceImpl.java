/*
 * Routed DotService that turns page views, action events and crashes into tasks on
 * TaskPoolManager, and posts finished UbtEvent objects to the tracker endpoint. Page views and
 * events share two pieces of state. lastschema holds the schema of the latest call and becomes the
 * referrer of the next one. mAtomicInteger is the page view counter that both read. init starts
 * the pool and then queues DotInit.
 */
package com.telrilor.library.commons.dot;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalronex.tinsecret.base.UrlConfig;
import com.telrilor.library.commons.api.PublicApi;
import com.telrilor.library.commons.bean.base.BaseResponse;
import com.telrilor.library.commons.dot.bean.UbtEvent;
import com.telrilor.library.commons.dot.bean.UbtPageData;
import com.telrilor.library.commons.dot.task.TaskPoolManager;
import com.telrilor.library.commons.dot.utils.UbtObjectUtils;
import com.telrilor.library.commons.service.DotService;
import com.telrilor.library.net.RetrofitManager;
import com.telrilor.library.net.rx.RxManager;
import com.telrilor.library.net.rx.RxObservableListener;
import com.telrilor.library.utils.LogUtilsLib;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Route(path = "/library/DotServiceImpl")
public class DotServiceImpl implements DotService {
    @Override
    public void addPv(String currentSchema, String type, String duration, UbtPageData ubtPageData) {
        DotPV dotPV = new DotPV();
        dotPV.currentSchema = currentSchema;
        dotPV.lastschema = lastschema;
        dotPV.duration = duration;
        // Each page view takes the next number, so the first one gets 1.
        dotPV.pn = mAtomicInteger.incrementAndGet();
        dotPV.pvType = type;
        // The next addPv or addEvent call sends this schema as its previous one.
        lastschema = currentSchema;
        dotPV.ubtPageData = ubtPageData;
        TaskPoolManager.getInstance().add(dotPV);
    }

    @Override
    public void addPv(String currentSchema, String type, UbtPageData ubtPageData) {
        // Without a duration, an empty string is sent.
        addPv(currentSchema, type, "", ubtPageData);

    }

    @Override
    public void addPv(String currentSchema, UbtPageData ubtPageData) {
        // Type defaults to "17".
        addPv(currentSchema, "17", ubtPageData);
    }

    @Override
    public void addPv(String currentSchema) {
        // No page data is passed here.
        addPv(currentSchema, null);
    }

    @Override
    public void addCrash(String carshDetail) {
        CrashEvent crashEvent = new CrashEvent(carshDetail);
        TaskPoolManager.getInstance().add(crashEvent);
    }

    @Override
    public void addEvent(String currentSchema, String eventId, UbtPageData ubtPageData) {
        DotEvent dotEvent = new DotEvent();
        dotEvent.currentSchema = currentSchema;
        dotEvent.lastschema = lastschema;
        // Events reuse the current count without incrementing it, so every event after the third
        // page view carries pn 3, and one before any page view carries 0.
        dotEvent.pn = mAtomicInteger.get();
        // An event also moves lastschema, so a following page view gets the event's schema as its
        // referrer.
        lastschema = currentSchema;
        dotEvent.eventId = eventId;
        dotEvent.ubtPageData = ubtPageData;
        TaskPoolManager.getInstance().add(dotEvent);
    }

    private String lastschema;
    private AtomicInteger mAtomicInteger=new AtomicInteger();

    @Override
    public void commonDotEvent(UbtEvent ubtEvent) {
        initDotData(ubtEvent);
    }

    private void initDotData(UbtEvent ubtEvent) {


        // The event is turned into a string map that becomes the request's parameters.
        Map<String, String> stringStringMap = UbtObjectUtils.toMap(ubtEvent);

        RxManager.getInstance().addObserver(RetrofitManager.getApiService(PublicApi.class)
                .getDotData(UrlConfig.SERVER + "/tracker/post",stringStringMap),
                new RxObservableListener<BaseResponse>(null) {

                    @Override
                    public boolean showServerError() {
                        return false;
                    }

                    @Override
                    public void onNext(BaseResponse t) {

                    }
                });

    }

    @Override
    public void init(Context context) {
        LogUtilsLib.d("DotServiceImpl", "init：");

        // The pool is started before DotInit is queued.
        TaskPoolManager.getInstance().start();
        DotInit dotInit=new DotInit();
        TaskPoolManager.getInstance().add(dotInit);
    }
}
