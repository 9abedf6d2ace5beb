package com.telrilor.library.commons.dot.bean;

/**
 * Payload for page and action events. setCommonParams converts it to JSON and stores it in
 * UbtEvent.data.
 */
public class UbtPageData {

    /* 以下字段 进入页面 都有值 */
    public int pn;//活动次数
    public String sn; //会话次数
    public String tit;//进入页面 的 页面标题
    public String type;//页面类型
    public String keyword;//搜索关键词
    public String gateWay;//从哪个入口来
    public String oc; //进入的是正常页面还是Act
    public String rp;//refer parent 前向路径
    public String ocha; // 订单渠道
    public String cst; // 购物车详情
    public String ctName;//一级品类名称
    public String catName;//二级2品类名称
    public String pType;//商品页面类型
    public String goodsCategory;//商品分类
    public String pt; //cms页面::CMS页面唯一标识
    public String index;//index
    public String proListIndex;//跳转位置
    public String mpid;//mpid
    public String ppid;//ppid
    public String ext;//关键字
    public String pcha;//渠道

    /*商详*/
    public String en;//活动id
    public String prom;//促销信息  促销标签多个用[，]分割
    public String sk;//sku ID

    /*公共参数*/
    public String ru;//来源
    public String tc;//促销标签
    public String proid;//商品ID
    public String ti;//推荐语
    public String am; //api version
    public String href;//链接
    public String rf; //rf值 原: ssrc
    public String area;//area
    public String cpu; //cpu 型号
    public String kt; //kt

    /**
     * Values for pt. pt_home and pt_mainPage differ only in letter case, so they are two distinct
     * values, not aliases.
     */
    public static final String pt_home = "mainpage";
    public static final String pt_cms = "cmspage";
    public static final String pt_flashBuy = "flashpurchase";
    public static final String pt_scareBuy = "seckill";
    public static final String pt_order = "order";
    public static final String pt_shop = "shop";
    public static final String pt_detail = "detail";
    public static final String pt_my = "my";
    public static final String pt_myh5Sub = "myh5Sub";
    public static final String pt_orderConfirm = "orderConfirm";
    public static final String pt_mainPage = "mainPage";


    public String cid;//分类ID
    public String st;//搜索关键字
    public String searchWord;//搜索关键字
    public String uuid;//mac
    public String cost;//价格
    public String cms;//CMS栏位ID
    public String pcd;//商详价签内容
    public String pnum;//终端屏幕分辨率
    public String mid;//模块名称

    public String tnum;//秒杀/闪购模块-tab标题
}
