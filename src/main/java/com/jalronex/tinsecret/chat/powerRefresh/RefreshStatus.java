package com.jalronex.tinsecret.chat.powerRefresh;

/**
 * 刷新状态
 */
public enum RefreshStatus {


    /**
     * REFRESH_* and LOAD_* mirror each other one to one, so keep them paired when adding states.
     */
    DEFAULT,//默认状态，没有下拉或者上拉

    REFRESH_BEFORE,//下拉刚开始
    REFRESH_AFTER,//下拉结束
    REFRESH_READY,//下拉可用
    REFRESH_DOING,//下拉刷新中
    REFRESH_COMPLETE,//下拉完成
    REFRESH_CANCEL,//下拉取消

    LOAD_BEFORE, //上拉加载开始
    LOAD_AFTER,//上拉加载结束
    LOAD_READY,//上拉加载可用
    LOAD_DOING,//上拉加载中
    LOAD_COMPLETE,//上拉加载完成
    LOAD_CANCEL,//上拉加载取消



}
