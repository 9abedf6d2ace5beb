package com.telrilor.library.commons.dot.bean;

import com.telrilor.library.commons.bean.user.GlobalUser;
import com.telrilor.library.config.RunningEnv;
import com.telrilor.library.utils.GsonUtils;

/**
 * 事件
 */
public class UbtEvent {

    //公参
    public String ut;//用户ut
    public String uid;//用户id
    /**
     * Read once when the single instance is built, so every event sent in this process carries the
     * same device id.
     */
    public String did = RunningEnv.getDeviceId();//设备id
    public String cha = "ANDROID";//渠道标识
    public String of = "";//用户来源渠道
    public String inf = "";//附加信息
    public String pid = "";//页面ID
    public String bt = "";//动作类型
    public String ev = "";//事件标识符
    /**
     * Written by neither setter, so it stays null unless a caller assigns it.
     */
    public String v;//附加参数
    /**
     * Milliseconds since the epoch as decimal text, set again on every setCommonParams or
     * setInitParams call.
     */
    public String ct;//事件当时的时间戳（毫秒级）
    public String tv = "1.0";//数据结构版本号
    public String app = "lyfmall";//应用名称
    public String rf;//上个页面id
    /**
     * The overloads without a dur argument pass "", so dur is always overwritten and never left
     * from an earlier event.
     */
    public String dur;//事件时间 这个重复, 在外面传dur

    //bt动作类型
    public static final String bt_pv = "pv";//进入页面
    public static final String bt_event = "event";//事件
    public static final String bt_init = "init";//初始化
    public static final String bt_crash = "crash";//崩溃


    /*ev事件*/
    /* 进入APP */
    public static final String ev_goHome = "1";//进入首页
    public static final String ev_goDetail = "3";//进入商详
    /* 按钮点击 */
    public static final String ev_Favorite = "4";//收藏商品
    public static final String ev_UnFavorite = "11";//取消收藏
    public static final String ev_AddCart = "5";//加入购物车
    public static final String ev_MinusCart = "12";//减少购物车
    public static final String ev_Regist = "6";//注册
    public static final String ev_SubmitOrder = "7";//生成订单
    public static final String ev_PayOrder = "8";//支付
    public static final String ev_CancelOrder = "9";//取消订单
    public static final String ev_goService = "15";//进入我的客服
    public static final String ev_goComment = "16";//进入评论页
    public static final String ev_EnterPage = "17";//入页
    public static final String ev_EndPage = "18";//出页

    public static final String ev_to_pay = "153";//待付款
    public static final String ev_to_deliver = "154";//待发货
    public static final String ev_to_receive = "155";//待收货
    public static final String ev_to_evaluate = "156";//待评价
    public static final String ev_to_aftersale = "157";//售后
    public static final String ev_order_all = "152";//商城全部订单点击次数
    public static final String ev_cmsModule = "115";//cms模块
    public static final String ev_flashbuyModule = "116";//闪购模块
    public static final String ev_openRemind = "117";//闪购模块提醒我
    public static final String ev_closeRemind = "118";//取消提醒我
    public static final String ev_seckillModule = "119";//秒杀模块
    public static final String ev_shakeclose = "120";//秒杀摇一摇关闭
    public static final String ev_shakeaction = "121";//秒杀摇一摇成功
    public static final String ev_shakehome = "122";//秒杀摇一摇跳转的活动首页
    public static final String ev_shakeclose1 = "123";//秒杀摇一摇活动首页关闭
    public static final String ev_shakecoupon = "124";//秒杀摇一摇活动首页领取优惠券
    public static final String ev_shakeclose2 = "125";//秒杀摇一摇登录关闭
    public static final String ev_shakelogin = "126";//秒杀摇一摇登录交易
    public static final String ev_gas29 = "129";//状态变化埋点
    public static final String ev_gas30 = "130";//向服务器发送的时间（gas30
    public static final String ev_gas31 = "131";//获取位置状态变化（gas31
    public static final String ev_gas32 = "132";//获取的位置信息（gas32
    public static final String ev_gas33 = "133";//获取的位置信息（gas33
    public static final String ev_gas34 = "134";//tab切换（gas34
    public static final String ev_gas35 = "135";//获取的位置信息（gas35
    public static final String ev_gas36 = "136";//获取的位置信息（gas36
    public static final String ev_gas37 = "137";//auth接口
    public static final String ev_gas38 = "138";//point接口
    public static final String ev_balance = "147";//我的余额
    public static final String ev_interal = "148";//积分
    public static final String ev_ecard = "149";//电子卡
    public static final String ev_coupon = "150";//优惠券
    public static final String ev_ycard = "151";//元卡
    public static final String ev_settlement = "187";//结算
    public static final String ev_wallet_all = "146";//钱包全部,总点击次数
    public static final String ev_bottomDiamond = "145";//钻石
    public static final String ev_bottomDiscovery = "144";//发现
    public static final String ev_bottomHomeTop = "143";//返回首页
    public static final String ev_click_red_fission = "188";//拼手气

    public static final String ev_takeout_search = "191";//外卖搜索
    public static final String ev_takeout_cat_tab = "192";//外卖分类tab
    public static final String ev_takeout_product = "193";//外卖加入购物车
    public static final String ev_takeout_shoppcart = "194";//外卖购物车
    public static final String ev_takeout_shoppcart_clear = "195";//外卖购物车清空
    public static final String ev_takeout_searchpage_input = "196";//外卖搜索输入
    public static final String ev_takeout_searchpage_search = "197";//外卖搜索按钮
    public static final String ev_takeout_order_address = "198";//外卖结算地址
    public static final String ev_takeout_order_arrive_time = "199";//外卖配送选择
    public static final String ev_takeout_order_product_unfold = "200";//外卖商品展开
    public static final String ev_takeout_order_commit = "201";//外卖提交订单

    public static final String ev_com_publicmoment = "159";//发表按钮
    public static final String ev_discovery_tab = "160";//发现查看tab
    public static final String ev_com_tab = "161";//公告查看tab
    public static final String ev_happnesshome_tab = "162";//个人主页查看tab

    public static final String ev_publish_cancel = "163";//发布片刻取消按钮
    public static final String ev_publish_ok = "164";//发表片刻确认按钮
    public static final String ev_publish_howcanlook = "165";//发布片刻谁可以看按钮
    public static final String ev_publish_selectpic = "166";//发布片刻选图
    public static final String ev_publish_selectvideo = "167";//发布片刻视频按钮
    public static final String ev_publish_wherepoi = "168";//发布片刻添加poi按钮

    public static final String ev_myapp_item = "158";//我的可用应用

    public static final String ev_paytype_select = "208";//选择支付方式
    public static final String ev_paytype_cancel = "209";//取消支付
    public static final String ev_shopcart_delete = "207";//购物车删除
    public static final String ev_to_shopcart = "180";//去购物车
    public static final String ev_click_coupon = "181";//使用优惠券
    public static final String ev_buynow = "182";//立即购买
    public static final String ev_click_share = "211";//商详分享
    public static final String ev_click_delivery = "212";//切换配送方式
    public static final String ev_click_recommend = "213";//推荐商品
    public static final String ev_click_same_recommend = "214";//同类商品切换
    public static final String ev_click_evaluate_tag = "215";//评论选择
    public static final String ev_click_promotion = "216";//点击促销查看
    public static final String ev_click_spec = "217";//点击规格信息
    public static final String ev_click_video_voice = "218";//视频静音
    public static final String ev_click_video_play = "219";//视频播放
    public static final String ev_click_media_detail = "220";//富文本详情

    public static final String ev_click_details = "45";//商详-点击详情
    public static final String ev_click_product = "46";//商详-点击商品
    public static final String ev_click_evaluate = "47";//商详-点击评价
    public static final String ev_mine = "300";//我的

    public static final String ev_bottoHome = "31";//首页
    public static final String ev_homeModule = "32";//首页模块
    public static final String ev_bottomMy = "36";//我的
    public static final String ev_bottomMsg = "37";//消息

    /**
     * Only instance. Every caller reads and writes the same public fields, so one event's values
     * stay visible until the next setter call replaces them.
     */
    private static volatile UbtEvent instance;

    private UbtEvent() {
    }

    /**
     * Creates the instance on first call; the inner check keeps a thread that was waiting on the
     * lock from creating a second one.
     */
    public static UbtEvent getInstance() {
        if (instance == null) {
            synchronized (UbtEvent.class) {
                if (instance == null) {
                    instance = new UbtEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 设置全部公共参数
     *
     * @param pid
     * @param dur
     * @param ev
     * @param bt
     * @param inf
     * @param data 自定义数据
     */
    public void setCommonParams(String pid, String dur, String ev, String bt, String inf, UbtPageData data) {
        // Order matters. If a GlobalUser call or JSON conversion throws, fields set before it keep
        // the new values and later fields keep the previous event's values.
        try {
            ut = GlobalUser.INSTANCE.getLoginUt();
            uid = GlobalUser.INSTANCE.getMemberId();
            this.dur = dur;
            this.pid = pid;
            this.ev = ev;
            this.bt = bt;
            this.inf = inf;
            ct = System.currentTimeMillis()+"";//时间戳
            // With null data the field is cleared, so no JSON from the previous call stays in
            // data.
            if (data != null) {
                this.data = GsonUtils.toJson(data);
            } else {
                this.data = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置全部公共参数
     *
     * @param pid
     * @param ev
     * @param bt   事件 自定义动作
     * @param inf
     * @param data 自定义数据
     */
    public void setCommonParams(String pid, String ev, String bt, String inf, UbtPageData data) {
        // Same as the full form with dur set to "".
        setCommonParams(pid, "", ev, bt, inf, data);
    }

    /**
     * 设置全部公共参数
     *
     * @param pid
     * @param ev
     * @param bt
     * @param data
     */
    public void setCommonParams(String pid, String ev, String bt, UbtPageData data) {
        // Same as the full form with inf set to "", which also sets dur to "".
        setCommonParams(pid, ev, bt, "", data);
    }


    /**
     * 初始化公共参数
     *
     * @param ev
     * @param bt
     * @param data
     */
    public void setInitParams(String ev, String bt, UbtInitData data) {

        // Unlike setCommonParams, this leaves pid, inf and dur unchanged, so they still hold the
        // last page event's values.
        try {
            ut = GlobalUser.INSTANCE.getLoginUt();
            uid = GlobalUser.INSTANCE.getMemberId();
            this.ev = ev;
            this.bt = bt;
            ct = System.currentTimeMillis() + "";//时间戳
            if (data != null) {
                // data holds JSON of either UbtPageData or UbtInitData, depending on which setter
                // ran last.
                this.data = GsonUtils.toJson(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //  数据
    public String data;// 数据 数据

}
