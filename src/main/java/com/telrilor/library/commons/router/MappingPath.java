package com.telrilor.library.commons.router;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Static-only holder for the route URL constants and the two lookup tables; both tables live in
 * static fields, so every caller in the process shares the same entries.
 */
public class MappingPath {

    public static final String SCHEME = "tinsecretapp://";
    public final static String HTTP_SCHEME = "http";
    public final static String HTTP_SCHEME_Key = "appschemekey";

    /**
     * Route URL constants, each SCHEME plus a suffix; almost every suffix is already lowercase, so
     * it equals the key that getAppRoute's lowercased input produces, and the mixed-case ones are
     * lowercased when registered.
     */
    public static final class Path {

        /**
         * 二维码识别（打开个人信息二维码）
         **/
        public static final String im = SCHEME + "im";
        /**
         * 生成直播
         **/
        public static final String LIVE_CREATE = SCHEME + "livecreate";

        /**
         * 主页面
         */
        public static final String MAIN = SCHEME + "mainpage";

        /****
         * 用户中心
         ****/
        public static final String userCenter = SCHEME + "usercenter";

        /**
         * 会员码
         **/
        public static final String MEMBER_CODE = SCHEME + "membershipcode";

        /**
         * 登录
         **/
        public static final String LOGIN = SCHEME + "tstlogin";
        /**
         * 密码登录
         **/
        public static final String PASSWORDLOGIN = SCHEME + "login";
        /**开始注册**/
        public static final String REGISTER = SCHEME + "register";
        /**
         * 忘记密码
         **/
        public static final String FFRAGMENT_LOGIN = SCHEME + "forgetpassword";
        /**
         * 扫码跳转的页面
         **/
        public static final String WebView = SCHEME + "webview";
        /**
         * Registered to the same web view target as WebView, so both URLs open one screen.
         */
        public static final String H5 = SCHEME + "h5";

        /**
         * 定位
         **/
        public static final String LOCATION = SCHEME + "locationselect";


        /**
         * Resolves to "/app/SkuDetailActivity" in initMaping.
         */
        public static final String SKU_DETAIL = SCHEME + "skudetail";
        /**
         * 搜索
         */
        public static final String SEARCH = SCHEME + "search";

        /****
         * 直播详情
         ****/
        public static final String LIVESQUARE = SCHEME + "livesquare";
        /*****
         * 直播间
         ******/
        public static final String LIVEROOM = SCHEME + "liveroom";
        /*****
         * 调用相机，直播
         ******/
        public static final String LIVECAMERA = SCHEME + "livecamera";

        /**
         * Has no entry in initMaping, so getAppRoute hands this URL back unchanged instead of a
         * route path.
         */
        public static final String PAYFAIL = SCHEME + "payfail"; // 支付失败
        public static final String PAYSUCCESS = SCHEME + "paysuccess"; // 支付成功


        /**
         * 活动页面
         **/
        public static final String CMS_ACTIVITY = SCHEME + "cmspage";

        /**
         * Registered to the same wallet activity that the comment above its registration names.
         */
        public static final String PAY_FOR_LEISURELY = SCHEME + "youdiancardrecharge";
        /**
         * 一元体验
         */
        public static final String WORTHBUG = SCHEME + "worthbuy";
        /**
         * 您身边的店
         */
        public static final String AROUNF_SHOP = SCHEME + "aroundshop";
        public static final String TOP = SCHEME + "top";//置顶
        /**
         * 店铺精选会员价
         */
        public static final String MEMBERPRICE = SCHEME + "otoshopmember";

        /**
         * A separate key from OTOPRODUCTDETAIL; the two resolve to different targets, one under
         * /activity and one under /takeout/order.
         */
        public static final String OTOSHOP_PRODUCTDETAIL = SCHEME + "otoshopproductdetail";
        /**
         * 地图
         **/
        public static final String MAP_PAGE = SCHEME + "mappage";
        public static final String PRODUCT_PROMOTION = SCHEME + "productactivity";//商品促销
        public final static String ADDRESS_MANAGER = SCHEME + "addressmanager";
        public final static String EDIT_ADDRESS = SCHEME + "addressinfo";
        public final static String SELECT_ADDRESS = SCHEME + "selectaddress";
        public final static String INVOICE = SCHEME + "invoice";
        public final static String CONFIRMORDER = SCHEME + "orderconfirm";
        /**
         * 支付
         */
        public final static String PAYONLINE = SCHEME + "pay";
        /** 订单列表 **/
        public final static String ORDERLIST = SCHEME + "myorder";

        public final static String ORDERDETAIL = SCHEME + "orderdetail";

        /**
         * 外卖订单
         **/
        public final static String TAKEOUT_ORDER = SCHEME + "otoorderlist";

        /****
         * 搜索订单
         ***/
        public final static String SEARCHORDER = SCHEME + "searchorder";

        /***
         * 物流跟踪
         **/
        public final static String TAKEOUTTRACK = SCHEME + "takeouttrack";


        /****搜索结果****/
        public static final String SEARCH_RESULT = SCHEME + "searchresult";

        /**
         * Resolves to "/shopcart/ShopCartActivity".
         */
        public final static String SHOPCART = SCHEME + "shoppingcar";

        /**
         * Resolves to the capture activity under /zxing, which handles code scanning.
         */
        public final static String SWEEP = SCHEME + "scancode";
        /****添加好友****/
        public static final String IM_ADD_FRIEND = SCHEME + "im.addfriend";
        /***
         * app 应用更多
         **/
        public static final String mineappmore = SCHEME + "mineappmore";
        public static final String COMMUNITY_MESSAGELISTACTIVITY = SCHEME + "messagelistactivity";


        /*****返回钱包认证页面*****/
        public static final String WALLET_AUTHENTICATE = SCHEME + "authenticate";

        /*****双十一促销****/
        public static final String DSMAINITEMVIEW = SCHEME+"index_dsmainitemview";

        /**
         * Registered in both maps: getAppRoute gives the gas station activity and getFragmentPath
         * gives the gas station fragment for this same URL.
         */
        public static final String Tabindex_gas = SCHEME + "godstation";

        public final static String WALLET_PAY_PAGE = SCHEME + "accountinformation";
        /***
         * 免密支付协议
         *************/
        public final static String WALLET_PAY_PROTOCOL = SCHEME + "yifubaowithoutpwdpay";

        /**
         * 门店商品详情
         **/
        public static final String OTOPRODUCTDETAIL = SCHEME + "otoproductdetail";
        public static final String OTOORDERCOMMINT = SCHEME + "otoordercommint";

        public static final String CHOOSEPAYWAY = SCHEME + "choosepayway";
        /**
         * 领券界面
         **/
        public static final String COUPON = SCHEME + "coupon";
        public static final String SELECT_Coupon = SCHEME + "selectcoupon";


        public static final String MUSTBUY = SCHEME + "mustbuy";

        public static final String YWTPAY = SCHEME + "ywtpay";

        /**
         * Its suffix, like bindECard's and Ecard_Detail's, is lowercase, so the lowercased input
         * matches the key directly.
         */
        public static final String eCardList = SCHEME + "ecardlist";//e卡列表

        public static final String bindECard = SCHEME + "bindecard";//绑定e卡


        public static final String SETTING = SCHEME + "setting";

        public static final String Ecard_Detail = SCHEME + "ecarddetail";//e卡详情

        /**
         * Has no entry in initMaping, so getAppRoute returns this URL itself.
         */
        public static final String RED_PACKET = SCHEME + "red_packet";
        public static final String OPENDSIM = SCHEME + "opendsim";

        /**
         * 红包
         **/
        public static final String IMREDPACKETWEB = SCHEME + "redpacketweb";

        /**
         * 送礼好物
         **/
        public static final String GIFT_SHARE = SCHEME + "giftshare";
        /**
         * Registered in both maps: an activity path through getAppRoute and a fragment path
         * through getFragmentPath.
         */
        public static final String CATEGORY = SCHEME + "category";
        /**
         * 商品详情评论列表
         **/
        public static final String PRODUCTDETAIL_COMMENT = SCHEME + "productdetail_comment";
        /**
         * 商品商家关联商品
         **/
        public static final String PRODUCTDETAIL_PRODUCT = SCHEME + "productdetail_product";
        /**
         * Lookup is by exact string, so this key does not match PRODUCTDETAIL_COMMENT or
         * PRODUCTDETAIL_PRODUCT even though they share its start; those two have no entries in
         * either map.
         */
        public static final String PRODUCTDETAIL = SCHEME + "productdetail";

        /**
         * Spelled as a literal, but its value equals MAIN's, so both constants name the same map
         * key and resolve to "/app/MainActivity".
         */
        public static final String MainPage = "tinsecretapp://mainpage";
        public static final String TakeoutORDERDETAIL = SCHEME + "takeoutorderdetail";
        public static final String TAKEOUT_HOME = SCHEME + "otohome";//外卖首页
        public static final String SHOP_HOME = SCHEME + "shop_home";//店铺首页
        /**
         * HOME and MAIN are distinct keys that resolve to the same main activity path.
         */
        public static final String HOME = SCHEME + "home";//首页
        /**
         * 个人信息
         **/
        public static final String PERSONAL = SCHEME + "personal";

        /** 秒杀**/
        public static final String SCARE_BUY = SCHEME+"seckill";

        /** 限时促销**/
        public static final String FLASH_BUY = SCHEME + "flashpurchase";

        /**
         * 选择您的图片
         **/
        public static final String photocrop = SCHEME + "imageedit";

        /****商圈****/
        public static final String discoveryhome = SCHEME + "discoverhome";

        public static final String publishmoment = SCHEME + "publishmoment";

        public static final String locationpoi = SCHEME + "locationpoi";

        public static final String privacymoment = SCHEME + "privacymoment";

        /**
         * 选择图片和视频
         **/
        public static final String mediainfoselector = SCHEME + "mediainfoselector";
        /****订单配送****/
        public static final String transport = SCHEME + "transport";

        /****商圈对话详情界面****/
        public static final String dicoverdetail = SCHEME + "dicoverdetail";

        public static final String previewhome = SCHEME + "previewhome";
        /**
         * 设置--客服
         **/
        public static final String aftersale = SCHEME + "aftersale";
        public static final String OTOSEARCHGOOD = SCHEME + "otosearchgood";
        /**
         * 钱包首页
         **/
        public static final String walletHome = SCHEME + "wallethome";
        /**
         * Has no entry in initMaping, so getAppRoute returns this URL unchanged.
         */
        public static final String walletstate = SCHEME + "walletstate";

        /**
         * 钱包-钱包支付
         **/
        public static final String walletPayment = SCHEME + "walletPayment";

        /*****社区首页/discoverymain*******/
        public static final String discoverymain = SCHEME + "discovermain";
        /*****商圈首页*****/
        public static final String communityVC = SCHEME + "communityvc";


        /**
         * Resolves to the common media activity under /library.
         */
        public static final String VIDEODETAILS = SCHEME + "videodetail";

        /*****到货通知*****/
        public static final String arrivalNotice = SCHEME + "arrivalnotice";

        public static final String integralVc = SCHEME + "integralvc";

        public static final String WALLET_ADDBANKCARD = SCHEME + "addbankcard";
        public static final String WALLET_RECHARGE = SCHEME + "walletrecharge";

        /**
         * Contains uppercase letters, so it is registered under its lowercased form; registering
         * it as written would never match, because getAppRoute lowercases every URL that contains
         * the scheme. walletPayment is registered the same way.
         */
        public static final String SHAREMSGTOIM = SCHEME + "shareMsgToIM";

        /***
         * 扫描钱包h5支付
         */
        public static final String confirmationpayment = SCHEME + "confirmationpayment";



        /**邂逅用户的个人信息界面**/
        public static final String IMPERSONALINFO = SCHEME+"impersonalinfo";

        /**邂逅所在群二维码详情界面**/
        public static final String IMGROUPQRCODE = SCHEME+"imgroupqrcode";

        /**邂逅所在聊天室二维码详情界面**/
        public static final String IMCHATROOMQRCODE = SCHEME+"imchatroomqrcode";

        /***
        钱包相关字段
         */

        /**开通钱包/verfiwallet**/
        public static final String WALLET_VERFIWALLET = SCHEME+"verfiwallet";
        /**弹窗页面**/
        public static final String WALLET_PAYDIALOG  = SCHEME+"paydialog";
        /**钱包首页开通后**/
        public static final String WALLET_OPENWALLETHAVECARD = SCHEME+"openwallethavecard";
        /**交易记录**/
        public static final String WALLET_PAYRECORD = SCHEME+"payrecord";

    }


    /**
     * URL-to-activity-path table; null until getAppRoute or a direct call to initMaping creates
     * it.
     */
    private static HashMap<String, String> pathMapping;
    /**
     * URL-to-fragment-path table; stays null until initFragmentPath is called, since nothing else
     * creates it.
     */
    private static HashMap<String, String> pathMappingfragment;

    public static String getAppRoute(String schemaurl) {
        //截取到scheme开头并转为小写
        try {
            if (!TextUtils.isEmpty(schemaurl)) {
                // Finds where the scheme starts, so any text in front of it is dropped before the
                // lookup.
                int index = schemaurl.indexOf(SCHEME);
                if (index != -1) {
                    schemaurl = schemaurl.toLowerCase().substring(index);
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, and the URL continues in whatever state it reached.
            e.printStackTrace();
        }
        if (pathMapping == null) {
            // Builds the table on the first call; later calls reuse it.
            initMaping();
        }
        //路由为空时返回首页
        if (TextUtils.isEmpty(schemaurl)) {
            // Null or empty input falls back to the MAIN entry, which is "/app/MainActivity".
            return pathMapping.get(Path.MAIN);
        }
        String originPath = pathMapping.get(schemaurl);
        if (!TextUtils.isEmpty(originPath)) {
            return originPath;
        }
        // Unmapped input comes back already trimmed and lowercased when it contained the scheme,
        // and untouched when it did not.
        return schemaurl;
    }

    /**
     * Registers every known route URL with its router path. Calling it again discards the earlier
     * table and builds a fresh one with the same entries. Constants it leaves out fall through to
     * getAppRoute's return of the URL itself.
     */
    public static void initMaping() {
        // A new map replaces any existing one, so repeated calls never accumulate stale entries.
        pathMapping = new HashMap<String, String>();

        //忘记密码
        pathMapping.put(Path.FFRAGMENT_LOGIN, "/login/ForgetPasswordActivity");
        //首页搜索
        pathMapping.put(Path.SEARCH_RESULT, "/merchant/SearchResultActivity");

        //返回首页 main
        pathMapping.put(Path.MAIN, "/app/MainActivity");
        //返回首页
        pathMapping.put(Path.HOME, "/app/MainActivity");

        //返回登录页面
        pathMapping.put(Path.LOGIN, "/login/LoginActivity");
        //密码登录
        pathMapping.put(Path.PASSWORDLOGIN, "/login/PasswordLoginActivity");
        //sku

        pathMapping.put(Path.SKU_DETAIL, "/app/SkuDetailActivity");
        //生成直播
        pathMapping.put(Path.LIVE_CREATE, "/app/LiveSelectActivity");


        // SEARCH and SEARCH_RESULT are separate keys: this one opens the keyword screen, and
        // SEARCH_RESULT opens the merchant result list.
        pathMapping.put(Path.SEARCH, "/search/SearchKeyActivity");
        //CMS支付成功页面
        pathMapping.put(Path.PAYSUCCESS, "/pay/PaySuccessActivity");
        //商品详情
        pathMapping.put(Path.PRODUCTDETAIL, "/productdetail2/ProductDetails2Activity");
        //确认订单
        pathMapping.put(Path.CONFIRMORDER, "/order/OrderConfirmActivity");
        // Resolves to the merchant product activities screen.
        pathMapping.put(Path.PRODUCT_PROMOTION, "/merchant/ProductActiviesActivity");
        //选择地址
        pathMapping.put(Path.SELECT_ADDRESS, "/address/SelectAddressActivity");

        //支付
        pathMapping.put(Path.PAYONLINE, "/pay/PayOnlineActivity");


        //跳转订单列表
        pathMapping.put(Path.ORDERLIST, "/order/OrderList2Activity");
        //跳转订单详情
        pathMapping.put(Path.ORDERDETAIL, "/order/OrderDetailActivity");

        //跳转到购物车
        pathMapping.put(Path.SHOPCART, "/shopcart/ShopCartActivity");

        //领券页面
        pathMapping.put(Path.COUPON, "/user/activity/wallet/MineWalletCouponsActivity");
        //地址
        pathMapping.put(Path.ADDRESS_MANAGER, "/address/ReceiverAddressActivity");
        //地址详情
        pathMapping.put(Path.EDIT_ADDRESS, "/address/EditAddressActivity");
        //二维码识别界面
        pathMapping.put(Path.SWEEP, "/zxing/CaptureActivityV2");
        //发票
        pathMapping.put(Path.INVOICE, "/order/InvoiceActivity");
        //定位  （地址选择）
        pathMapping.put(Path.LOCATION, "/address/ProvinceActivity");

        //扫码调转的东西
        pathMapping.put(Path.WebView, "/library/WebViewActivity");
        // Shares the WebView target, so H5 and WebView URLs land on the same activity.
        pathMapping.put(Path.H5, "/library/WebViewActivity");

        //跳转绑定卡 /user/activity/wallet/MineWalletYCardActivity
        pathMapping.put(Path.PAY_FOR_LEISURELY, "/user/activity/wallet/MineWalletYCardActivity");
        // Resolves to the pay module's activity for this route.
        pathMapping.put(Path.YWTPAY, "/pay/YIActivity");


        /*************************外卖**************************************/
        //店铺首页
        pathMapping.put(Path.SHOP_HOME, "/merchant/MerchantActivity");

        // Resolves to the user module's QR code activity.
        pathMapping.put(Path.MEMBER_CODE, "/user/OneQrCodeActivity");

        //外卖首页
        pathMapping.put(Path.TAKEOUT_HOME, "/takeout/homepager/TOHomeActivity");
        //跳转到个人信息页面
        pathMapping.put(Path.PERSONAL, "/user/activity/PersonalDataActivity");
        //跳转到常购清单
        pathMapping.put(Path.MUSTBUY, "/activity/OftenBuyListActivity");
        //跳转到设置
        pathMapping.put(Path.SETTING, "/user/activity/SettingActivity");
        //跳转到外卖订单列表
        pathMapping.put(Path.TAKEOUT_ORDER, "/takeout/TakeoutOrderFragment");
        /******************IM**************************************/
        pathMapping.put(Path.IM_ADD_FRIEND, "/im/AddFriendActivity");
        //秒杀商品
        pathMapping.put(Path.SCARE_BUY, "/activity/PanicBuyActivity");

        //限时促销商品
        pathMapping.put(Path.FLASH_BUY, "/activity/FlashBuyActivity");
        //分类
        pathMapping.put(Path.CATEGORY, "/classification/ClassificationActivity");
        //一元体验
        pathMapping.put(Path.WORTHBUG, "/activity/BeWorthBuyActivity");

        //门店会员价
        pathMapping.put(Path.MEMBERPRICE, "/activity/StoreMemberPriceActivity");
        // Resolves to the CMS activity under /home4.
        pathMapping.put(Path.CMS_ACTIVITY, "/home4/HomeCMSActivity");
        //注册
        pathMapping.put(Path.REGISTER, "/login/RegisterActivity");

        //钱包账户
        pathMapping.put(Path.WALLET_PAY_PAGE, "/wallet/WalletAccountActivity");
        //钱包
        pathMapping.put(Path.WALLET_PAY_PROTOCOL, "/wallet/WalletWithoutCodePayActivity");
        /**Tstapp Arrival Notice**/
        pathMapping.put(Path.arrivalNotice, "/productdetail/NotificateArrivalActivity");
        /**V值**/
        pathMapping.put(Path.integralVc, "/user/activity/wallet/MineWalletYBeanOrIntegralActivity");
        //e卡列表
        pathMapping.put(Path.eCardList, "/user/activity/wallet/MineWalletECardActivity");
        //绑定e卡
        pathMapping.put(Path.bindECard, "/user/activity/wallet/MineWalletBindECardActivity");
        // Resolves to the member price detail activity; OTOPRODUCTDETAIL is registered separately
        // further down.
        pathMapping.put(Path.OTOSHOP_PRODUCTDETAIL, "/activity/MemberPriceDetailActivity");

        //欢气站
        pathMapping.put(Path.Tabindex_gas, "/hapgasstation/HappyGasStationActivity");

        //钱包首页
        pathMapping.put(Path.walletHome, "/wallet/WalletActivity");

        //e卡详情
        pathMapping.put(Path.Ecard_Detail, "/productdetail/EcardDetailActivity");

        //送礼好物
        pathMapping.put(Path.GIFT_SHARE, "/activity/ToShareActivity");

        //钱包支付
        pathMapping.put(Path.walletPayment.toLowerCase(), "/wallet/WalletSettingActivity");
        /*****商圈*****/
        pathMapping.put(Path.discoveryhome, "/community/DiscoveryMainActivity");
        /****商圈对话*****/
        pathMapping.put(Path.dicoverdetail, "/community/DiscoveryPostDetailActivity");
        //应用更多
        pathMapping.put(Path.mineappmore, "/user/MineMoreAppActivity");
        //发送动态
        pathMapping.put(Path.publishmoment, "/community/PublishNewsActivity");
        // Resolves to the community module's address selector, which is a different target from
        // the /address one used by SELECT_ADDRESS.
        pathMapping.put(Path.locationpoi, "/community/SelectAddressActivity");

        //设置可见情况
        pathMapping.put(Path.privacymoment, "/community/PrivateOrPublicActivity");

        // Resolves to the media selector activity; photocrop resolves to another activity in the
        // same module.
        pathMapping.put(Path.mediainfoselector, "/mediaselector/MediaInfoSelectorActivity");

        //您身边的店
        pathMapping.put(Path.AROUNF_SHOP, "/activity/AroundShopActivity");
        // Resolves to the map activity under /activity.
        pathMapping.put(Path.MAP_PAGE, "/activity/MapActivity");
        //选择您的图片
        pathMapping.put(Path.photocrop, "/mediaselector/CropImageActivity");

        //选择优惠券
        pathMapping.put(Path.SELECT_Coupon, "/order/SelectCouponListActivity");
        //外卖订单详情
        pathMapping.put(Path.TakeoutORDERDETAIL, "/takeout/TakeoutOrderDetailActivity");

        //预览首页
        pathMapping.put(Path.previewhome, "/home4/PreviewHome5Activity");

        // Resolves to the top banner activity.
        pathMapping.put(Path.TOP, "/activity/TopBanActivity");

        //跟踪订单
        pathMapping.put(Path.TAKEOUTTRACK, "/takeout/order/OrderTrackActivity");
        //搜索订单
        pathMapping.put(Path.SEARCHORDER, "/order/SearchOrderlistActivity");

        // Resolves to the order package activity.
        pathMapping.put(Path.transport, "/order/OrderPackageActivity");
        //客服
        pathMapping.put(Path.aftersale, "/order/AfterSaleActivity");
        // Resolves to the one-to-one message activity under /im.
        pathMapping.put(Path.OPENDSIM, "/im/P2PMessageActivity");
        //用户信息
        pathMapping.put(Path.IMPERSONALINFO, "/im/UserProfileActivity");

        /****邂逅--所在群组二维码详情****/
        pathMapping.put(Path.IMGROUPQRCODE, "/im/AdvancedTeamInfoActivity");

        /****邂逅--所在聊天室二维码详情****/
        pathMapping.put(Path.IMCHATROOMQRCODE, "/im/ChatRoomActivity");
        /****邂逅分享到聊天界面****/
        pathMapping.put(Path.SHAREMSGTOIM.toLowerCase(), "/im/FromShoppingShare");
        // Resolves to the wallet payment activity for this route.
        pathMapping.put(Path.confirmationpayment, "/wallet/YfbPayActivity");

        // This entry and the two below it resolve into /takeout/order.
        pathMapping.put(Path.OTOSEARCHGOOD, "/takeout/order/SearchProduct");

        pathMapping.put(Path.OTOORDERCOMMINT, "/takeout/order/OrderInitActivity");
        // Distinct from OTOSHOP_PRODUCTDETAIL's key, so the takeout detail and the member price
        // detail stay apart.
        pathMapping.put(Path.OTOPRODUCTDETAIL, "/takeout/order/ProductDetailActivity");

        /*****商圈首页***/
        pathMapping.put(Path.communityVC, "/community/CommunityFragment");

        /*****视频播放界面****/
        pathMapping.put(Path.VIDEODETAILS, "/library/CommonMediaActivity");
        /*****跳转直播广场****/
        pathMapping.put(Path.LIVESQUARE, "/live/LiveSquareActivity");
        /*****直播间****/
        pathMapping.put(Path.LIVEROOM, "/live/LiveActivity");
        /*****调用相机，直播****/
        pathMapping.put(Path.LIVECAMERA, "/live/LiveCameraActivity");

        // Resolves to the red packet web activity under /im.
        pathMapping.put(Path.IMREDPACKETWEB, "/im/RedpacketWebActivity");

        // Resolves to the community message list activity.
        pathMapping.put(Path.COMMUNITY_MESSAGELISTACTIVITY, "/community/MessageListActivity");


         /*****钱包认证*****/
        pathMapping.put(Path.WALLET_OPENWALLETHAVECARD, "/wallet/WalletOpenWalletHaveCardActivity");
        // This entry and the other wallet entries here resolve into the /wallet module.
        pathMapping.put(Path.WALLET_VERFIWALLET, "/wallet/VerfiWalletOpenWalletActivity");
        pathMapping.put(Path.WALLET_PAYDIALOG, "/wallet/WalletDialogActivity");
        /*****跳转钱包认证****/
        pathMapping.put(Path.WALLET_AUTHENTICATE, "/wallet/AuthenticateActivity");
        /******交易记录****/
        pathMapping.put(Path.WALLET_PAYRECORD, "/wallet/PayRecordActivity");
        // The target path is registered exactly as written, suffix included.
        pathMapping.put(Path.WALLET_ADDBANKCARD, "/wallet/WalletAddBankCardActivityWallet");
        // Registered last; adding entries anywhere in this method has no effect on lookup order,
        // since the map is keyed by URL.
        pathMapping.put(Path.WALLET_RECHARGE, "/wallet/WalletRechargeActivityWallet");

    }



    /**
     * Creates the fragment table with four entries and replaces any earlier one. It must be called
     * before getFragmentPath can return anything other than null. communityVC maps to the same
     * fragment path here as in the activity table.
     */
    public static void initFragmentPath(){
        pathMappingfragment = new HashMap<>();
        // discoverymain ends in "discovermain", so it is a different key from discoveryhome's
        // "discoverhome".
        pathMappingfragment.put(Path.discoverymain,"/community/DiscoveryFragment");
        pathMappingfragment.put(Path.communityVC,"/community/CommunityFragment");
        pathMappingfragment.put(Path.Tabindex_gas,"/hapgasstation/HappyGasStationFragment");
        pathMappingfragment.put(Path.CATEGORY,"/classification/ClassificationFragment");

    }
    /**
     * Returns a fragment path or null. Unlike getAppRoute, it does not cut the input down to the
     * scheme, so text before the scheme makes the lookup miss.
     */
    public static String getFragmentPath(String url){
        try {
            if (TextUtils.isEmpty(url)) {
                // Null or empty input gives null instead of a default route.
                return null;
            }
            return pathMappingfragment.get(url.toLowerCase());
        } catch (Exception e) {
            // The exception from a table that was never built is printed here, and control falls
            // through to return null.
            e.printStackTrace();
        }
        // Reached only after a caught exception; an unmapped URL already returns null from the
        // lookup above.
        return null;
    }

}
