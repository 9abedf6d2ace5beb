/*
 * Collects the ARouter path strings for each module's screens, fragments and services as
 * compile-time String constants, with one static nested holder per module, so callers write for
 * example ARoutePath.wallet.WalletActivity. Nothing here registers or resolves a route; a path
 * works only if some target is annotated with exactly the same string. By default ARouter takes
 * the first path segment as the group, and every holder's paths share one first segment, with a
 * single exception in App. Because the values are static final Strings, Java inlines them into
 * calling classes at compile time, so callers must be recompiled after any value changes.
 */
package com.telrilor.library.commons.constants;

/**
 * Has no state or methods of its own; each holder below is a static nested class, so its constants
 * are reached through the outer class name without creating any instance.
 */
public class ARoutePath {

    /**
     * 直播
     */
    public static class live {
        /**
         * All three live paths sit in the live group; the route is the string, so renaming a
         * constant without changing its value keeps the old route.
         */
        public static final String LiveActivity = "/live/LiveActivity";
        public static final String LiveSquareActivity = "/live/LiveSquareActivity";
        public static final String LiveCameraActivity = "/live/LiveCameraActivity";
    }

    /**
     * im聊天
     */
    public static class im {
        /**
         * Constant names repeat across holders, for example MainActivity here and in App, but the
         * paths differ (/im/MainActivity versus /app/MainActivity), so the holder name decides
         * which target is reached.
         */
        public static final String IMMessageServiceImpl = "/im/IMMessageServiceImpl";
        public static final String FromShoppingShare = "/im/FromShoppingShare";
        public static final String MainActivity = "/im/MainActivity";
        public static final String P2PMessageActivity = "/im/P2PMessageActivity";
        public static final String ChatRoomActivity = "/im/ChatRoomActivity";
        public static final String AdvancedTeamInfoActivity = "/im/AdvancedTeamInfoActivity";
        public static final String RedpacketWebActivity = "/im/RedpacketWebActivity";
        public static final String UserProfileActivity = "/im/UserProfileActivity";
        public static final String AddFriendActivity = "/im/AddFriendActivity";
    }

    /**
     * The constant name and the last path segment match here, as they do in most entries; where
     * they differ further down, lookups go by the string and not by the name.
     */
    public static class camera {
        public static final String WCameraActivity = "/camera/WCameraActivity";
    }

    /**
     * The share group holds more than this one path: App.TstServiceImpl also starts with /share,
     * so this holder does not list every route in that group.
     */
    public static class share {
        public static final String ShareServiceImpl = "/share/ShareServiceImpl";
    }

    /**
     * Each wallet path is /wallet/ followed by the constant's own name, so a target must carry
     * exactly that spelling, including names that end in Wallet.
     */
    public static class wallet {
        public static final String WalletWithoutCodePayActivity = "/wallet/WalletWithoutCodePayActivity";
        public static final String WalletTransferActivityWallet = "/wallet/WalletTransferActivityWallet";
        public static final String WalletTransferAccountActivityWallet = "/wallet/WalletTransferAccountActivityWallet";
        public static final String PayRecordActivity = "/wallet/PayRecordActivity";//交易记录
        public static final String VerfiWalletOpenWalletActivity = "/wallet/VerfiWalletOpenWalletActivity";
        public static final String RectCameraActivity = "/wallet/RectCameraActivity";//银行卡扫描
        public static final String WalletActivity = "/wallet/WalletActivity"; //钱包首页
        public static final String AuthenticateActivity = "/wallet/AuthenticateActivity";
        public static final String WalletPayActivity = "/wallet/WalletPayActivity";   //打开钱包（支付的时候打开的界面就是这个）
        public static final String WalletDialogActivity = "/wallet/WalletDialogActivity";   //弹出框
        public static final String WalletBindStatusActivityWallet = "/wallet/WalletBindStatusActivityWallet";   //账户绑定
        public static final String WalletBankListActivityWallet = "/wallet/WalletBankListActivityWallet";   //银行列表展示
        public static final String WalletAddBankCardActivityWallet = "/wallet/WalletAddBankCardActivityWallet";   //添加银行卡
        public static final String WalletWithdrawActivityWallet = "/wallet/WalletWithdrawActivityWallet";   //提现
        public static final String WalletRechargeActivityWallet = "/wallet/WalletRechargeActivityWallet";   //充值
        public static final String WalletAccountActivity = "/wallet/WalletAccountActivity";  //钱包账户
        public static final String YfbPayActivity = "/wallet/YfbPayActivity";
        public static final String WalletOpenWalletHaveCardActivity = "/wallet/WalletOpenWalletHaveCardActivity";  //开通交易钱包，已有卡
        public static final String WalletOpenWalletActivity = "/wallet/WalletOpenWalletActivity";  //开通交易钱包
        public static final String WalletOpenResultActivity = "/wallet/WalletOpenResultActivity";  //开通交易钱包（结果）
        public static final String WalletSettingActivity = "/wallet/WalletSettingActivity";  //设置
        public static final String PayRecordDetailActivity = "/wallet/PayRecordDetailActivity";  //交易记录详情
        public static final String LfAddressListActivity = "/wallet/LfAddressListActivity";  //来分地址列表

    }

    /**
     * 外卖
     */
    public static class takeout {
        /**
         * The path goes one level deeper, through /takeout/homepager/, and ends in TOHomeActivity
         * rather than the constant's name; it is still in the takeout group because only the first
         * segment decides that.
         */
        public static final String TakeoutHomeActivity = "/takeout/homepager/TOHomeActivity";
        public static final String ShopInfoActivity = "/takeout/shopinfo/ShopInfoActivity";
        public static final String AfterSalesActivity = "/takeout/order//AfterSalesActivity";
        public static final String RefundProgressActivity = "/takeout/order/RefundProgressActivity";
        public static final String OrderEvaluateActivity = "/takeout/order/OrderEvaluateActivity";
        public static final String OrderTrackActivity = "/takeout/order/OrderTrackActivity";
        public static final String OrderInitActivity = "/takeout/order/OrderInitActivity";
        public static final String ProductDetailActivity = "/takeout/order/ProductDetailActivity";
        /**
         * The constant name does not match its path, which ends in BillActivity, so a caller that
         * builds the string by hand must use that path.
         */
        public static final String INVOICE_PAGER = "/takeout/BillActivity";
        /**
         * The path ends in SearchProduct, without the Activity suffix that the constant name
         * carries.
         */
        public static final String SearchProductActivity = "/takeout/order/SearchProduct";
        public static final String TakeoutOrderFragment = "/takeout/TakeoutOrderFragment";
        public static final String TakeoutOrderDetailActivity = "/takeout/TakeoutOrderDetailActivity";

    }

    /**
     * 支付
     */
    public static class pay {
        /**
         * Pay paths are flat, with one segment after /pay/, and each final segment equals its
         * constant's name.
         */
        public static final String YIActivity = "/pay/YIActivity";
        public static final String PayOnlineActivity = "/pay/PayOnlineActivity";
        public static final String PayServiceImpl = "/pay/PayServiceImpl";
        public static final String PaySuccessActivity = "/pay/PaySuccessActivity";
        public static final String PayFailActivity = "/pay/PayFailActivity";
    }

    /**
     * 商户
     */
    public static class merchant {
        public static final String MerchantActivity = "/merchant/MerchantActivity";
        /**
         * When a route's target is a fragment, ARouter's navigation() returns the fragment
         * instance instead of opening a page, so a caller using such a path has to attach the
         * returned object itself.
         */
        public static final String StoreAllFragment = "/merchant/StoreAllFragment";//线下渠道
        public static final String SearchResultActivity = "/merchant/SearchResultActivity";//搜索结果
        public static final String ProductActiviesActivity = "/merchant/ProductActiviesActivity";//专题活动
    }

    /**
     * 首页
     */
    public static class home4 {
        /**
         * This holder also has Home5Fragment and PreviewHome5Activity; all five paths still belong
         * to the home4 group, because the path prefix decides the group and the number in a name
         * does not.
         */
        public static final String Home4Fragment = "/home4/Home4Fragment";
        public static final String HomeCMSFragment = "/home4/HomeCMSFragment";
        public static final String Home5Fragment = "/home4/Home5Fragment";
        public static final String HomeCMSActivity = "/home4/HomeCMSActivity";
        public static final String PreviewHome5Activity = "/home4/PreviewHome5Activity";
    }

    /**
     * 订单
     */
    public static class order {
        /**
         * Fragment and activity pairs such as OrderList2Fragment and OrderList2Activity are
         * separate routes, and navigating to one never reaches the other.
         */
        public static final String OrderList2Fragment = "/order/OrderList2Fragment";//我的订单列表2.0
        public static final String OrderList2Activity = "/order/OrderList2Activity";
        public static final String OrderItemList2Fragment = "/order/OrderItemList2Fragment";
        public static final String AfterSaleActivity = "/order/AfterSaleActivity";
        public static final String AfterSale2Fragment = "/order/AfterSale2Fragment";
        public static final String AfterSale2ReverseFragment = "/order/AfterSale2ReverseFragment";
        public static final String OrderDetailActivity = "/order/OrderDetailActivity";//订单详情
        public static final String InvoiceActivity = "/order/InvoiceActivity";//开发票
        public static final String OrderPackageActivity = "/order/OrderPackageActivity";
        public static final String SelectCouponListActivity = "/order/SelectCouponListActivity";
        public static final String OrderConfirmActivity = "/order/OrderConfirmActivity";//订单确认
        public static final String SearchOrderlistActivity = "/order/SearchOrderlistActivity";//搜索
        public static final String SearchOrderFragment = "/order/SearchOrderFragment";//搜索List

    }

    /**
     * WebViewActivity, WebViewFragment and TitleWebViewFragment share a stem but are three
     * separate routes, each needing its own annotated target.
     */
    public static class library {
        public static final String WebViewActivity = "/library/WebViewActivity";
        public static final String WebViewFragment = "/library/WebViewFragment";
        public static final String TitleWebViewFragment = "/library/TitleWebViewFragment";
        public static final String MedialVideoFragment = "/library/MedialVideoFragment";
        public static final String CommonMediaActivity = "/library/CommonMediaActivity";
        public static final String PlayVideoActivity = "/library/PlayVideoActivity";
        public static final String DotServiceImpl = "/library/DotServiceImpl";
        public static final String ShopCartServiceImpl = "/library/ShopCartServiceImpl";
    }


    /**
     * 活动
     */
    public static class activity {
        /**
         * In an expression, a local variable or field named activity hides this holder, so in such
         * scopes write ARoutePath.activity in full.
         */
        public static final String FlashBuyActivity = "/activity/FlashBuyActivity";
        public static final String ToShareActivity = "/activity/ToShareActivity";

        public static final String StoreMemberPriceActivity = "/activity/StoreMemberPriceActivity";
        public static final String TopFragment = "/activity/TopFragment";
        public static final String BeWorthBuyActivity = "/activity/BeWorthBuyActivity";//超值购
        public static final String OftenBuyListActivity = "/activity/OftenBuyListActivity";//选了购
        /**
         * PanicBuyActivity below has the same trailing label, but the two are distinct paths, so
         * each needs its own target.
         */
        public static final String ScareBuyingActivity = "/activity/ScareBuyingActivity";//抢购中心
        public static final String MapActivity = "/activity/MapActivity";
        public static final String AroundShopActivity = "/activity/AroundShopActivity";
        public static final String TopBanActivity = "/activity/TopBanActivity";
        public static final String PanicBuyFragment = "/activity/PanicBuyFragment";
        public static final String OftenListHistoryFragment = "/activity/OftenListHistoryFragment";
        public static final String OftenListOftenFragment = "/activity/OftenListOftenFragment";
        public static final String OftenListHotFragment = "/activity/OftenListHotFragment";
        public static final String PanicBuyActivity = "/activity/PanicBuyActivity";//抢购中心
        public static final String MemberPriceDetailActivity = "/activity/MemberPriceDetailActivity";

    }

    /**
     * 会员
     */
    public static class user {
        /**
         * User paths have mixed depths: most sit under /user/activity/, three sit directly under
         * /user/, and the wallet pages sit under /user/activity/wallet/. All of them fall in the
         * user group, and the extra segments only have to match the target's annotation.
         */
        public static final String UpdateUserInfoActivity = "/user/activity/UpdateUserInfoActivity";
        public static final String ProtocolActivity = "/user/activity/ProtocolActivity";
        public static final String SettingActivity = "/user/activity/SettingActivity";
        public static final String VerfiActivity = "/user/activity/VerfiActivity";
        public static final String AccountSecurityActivity = "/user/activity/AccountSecurityActivity";
        public static final String AboutAsActivity = "/user/activity/AboutAsActivity";
        public static final String PersonalDataActivity = "/user/activity/PersonalDataActivity";
        public static final String StateActivity = "/user/activity/StateActivity";
        public static final String MessageSettingActivity = "/user/activity/MessageSettingActivity";
        public static final String Mine2Fragment = "/user/Mine2Fragment";
        public static final String OneQrCodeActivity = "/user/OneQrCodeActivity";
        public static final String MineMoreAppActivity = "/user/MineMoreAppActivity";
        public static final String DeviceManagerActivity = "/user/activity/DeviceManagerActivity";


        /**
         * These wallet paths start with /user, not /wallet, so they belong to the user group and
         * not to the wallet holder above.
         */
        public static final String YiBeanRuleActivity = "/user/activity/wallet/YiBeanRuleActivity";
        public static final String MineWalletActivity = "/user/activity/wallet/MineWalletActivity";
        public static final String MineWalletCouponsActivity = "/user/activity/wallet/MineWalletCouponsActivity";
        public static final String MineWalletRedemptionActivity = "/user/activity/wallet/MineWalletRedemptionActivity";
        public static final String MineWalletBindECardActivity = "/user/activity/wallet/MineWalletBindECardActivity";
        public static final String MineWalletYCardActivity = "/user/activity/wallet/MineWalletYCardActivity";
        public static final String MineWalletECardActivity = "/user/activity/wallet/MineWalletECardActivity";
        public static final String MineWalletYCardRecordActivity = "/user/activity/wallet/MineWalletYCardRecordActivity";
        public static final String MineWalletOfflineTicketActivity = "/user/activity/wallet/MineWalletOfflineTicketActivity";
        public static final String MineWalletYBeanOrIntegralActivity = "/user/activity/wallet/MineWalletYBeanOrIntegralActivity";
    }

    /**
     * 搜索模块
     */
    public static class search {
        /**
         * This is the only entry here; other search paths are in order, takeout and merchant.
         */
        public static final String SearchKeyActivity = "/search/SearchKeyActivity";
    }

    /**
     * 扫一扫模块
     */
    public static class zxing {
        /**
         * CaptureActivity and CaptureActivityV2 are separate routes, and this holder leaves the
         * choice between them to each caller.
         */
        public static final String CaptureActivity = "/zxing/CaptureActivity";
        public static final String ShowResultActivity = "/zxing/ShowResultActivity";
        public static final String ScanQRCodeFragment = "/zxing/ScanQRCodeFragment";
        public static final String CaptureActivityV2 = "/zxing/CaptureActivityV2";
        public static final String ScanARFragment = "/zxing/ScanARFragment";
    }

    /*更新模块*/
    public static class update {
        /**
         * This is the only path in the update group.
         */
        public static final String UpdateVersionServiceImpl = "/update/UpdateVersionServiceImpl";
    }

    /**
     * 登陆模块
     */
    public static class login {
        /**
         * Each login path is /login/ followed by the constant's own name, one level deep.
         */
        public static final String ForgetPasswordActivity = "/login/ForgetPasswordActivity";//忘记密码
        public static final String LoginActivity = "/login/LoginActivity";//登录
        public static final String PasswordLoginActivity = "/login/PasswordLoginActivity";//账号密码登录
        public static final String RegisterActivity = "/login/RegisterActivity";//注册
        public static final String SmsLoginActivity = "/login/SmsLoginActivity";//短信登录
        public static final String LoginSetPasswordActivity = "/login/LoginSetPasswordActivity";//设置密码
    }

    /**
     * 社区sdk模块
     */
    public static class community {
        /**
         * Because address also has a SelectAddressActivity, with the path
         * /address/SelectAddressActivity, keep the holder name when referring to either one.
         */
        public static final String SelectMediaActivity = "/community/SelectMediaActivity";
        public static final String PrivateOrPublicActivity = "/community/PrivateOrPublicActivity";
        public static final String CommentPrivateOrPublicActivity = "/community/CommentPrivateOrPublicActivity";
        public static final String PublishNewsActivity = "/community/PublishNewsActivity";
        public static final String DiscoveryFragment = "/community/DiscoveryFragment";
        public static final String DiscoveryMainFragment = "/community/DiscoveryMainFragment";
        public static final String CommunityFragment = "/community/CommunityFragment";
        public static final String SelectAddressActivity = "/community/SelectAddressActivity";
        public static final String ReportPostActivity = "/community/ReportPostActivity";
        public static final String MessageListActivity = "/community/MessageListActivity";
        public static final String DiscoveryPostDetailActivity = "/community/DiscoveryPostDetailActivity";
        public static final String CommunityServiceImpl = "/community/CommunityServiceImpl";
        /**
         * The constant adds a Community prefix that the path does not have; the route string is
         * /community/FriendActivity.
         */
        public static final String CommunityFriendActivity = "/community/FriendActivity";
        public static final String PersonPageActivity = "/community/PersonPageActivity";
        public static final String DiscoveryMainActivity = "/community/DiscoveryMainActivity";

    }

    /**
     * 商品详情模块
     */
    public static class productdetail {
        /**
         * productdetail and productdetail2 are separate groups because their first segments
         * differ, so their routes are grouped apart.
         */
        public static final String EcardDetailActivity = "/productdetail/EcardDetailActivity";//eecard专用的商品详情页面
        public static final String NotificateArrivalActivity = "/productdetail/NotificateArrivalActivity";//商品到货通知
    }

    /**
     * Every path here starts with /productdetail2, so none of them share a group with the
     * productdetail holder above.
     */
    public static class productdetail2 {

        public static final String ProductDetails2Fragment = "/productdetail2/ProductDetails2Fragment";
        public static final String ProductDetails2EvaluateFragment = "/productdetail2/ProductDetails2EvaluateFragment";
        public static final String ProductDetails2Activity = "/productdetail2/ProductDetails2Activity";
        public static final String ProductDetails2EvaluateActivity = "/productdetail2/ProductDetails2EvaluateActivity";
        public static final String ProductDetails2MediaFragment = "/productdetail2/ProductDetails2MediaFragment";
    }

    /**
     * 购物车
     */
    public static class shopcart {
        /**
         * The cart has both a fragment route and an activity route; see the note under merchant on
         * what navigation() returns for a fragment target.
         */
        public static final String ShopCartFragment = "/shopcart/ShopCartFragment";
        public static final String ShopCartActivity = "/shopcart/ShopCartActivity";
    }

    /**
     * 分类
     */
    public static class classification {
        /**
         * As with shopcart, the fragment and the activity are reached by two different strings.
         */
        public static final String ClassificationFragment = "/classification/ClassificationFragment";
        public static final String ClassificationActivity = "/classification/ClassificationActivity";

    }

    /**
     * 地址相关
     */
    public static class address {
        public static final String ReceiverAddressActivity = "/address/ReceiverAddressActivity";
        public static final String EditAddressActivity = "/address/EditAddressActivity";
        public static final String SelectAddressActivity = "/address/SelectAddressActivity";
        public static final String ProvinceActivity = "/address/ProvinceActivity";
        public static final String ContactsActivity = "/address/ContactsActivity";
        public static final String SelectReceiptActivity = "/address/SelectReceiptActivity";
        /**
         * The constant drops the Activity suffix that the path keeps:
         * /address/SelectMerchantActivity.
         */
        public static final String SelectMerchant = "/address/SelectMerchantActivity";
    }

    /**
     * Unlike the other holders, this one is named in upper case, but its paths use the lower-case
     * /app prefix, and the group comes from that prefix.
     */
    public static class App {
        public static final String MobSdkServiceImpl = "/app/MobSdkServiceImpl";
        public static final String UserLoginServiceImpl = "/app/UserLoginServiceImpl";
        public static final String IMChatServiceImpl = "/app/IMChatServiceImpl";
        public static final String NavigatorNetIconServiceImpl = "/app/NavigatorNetIconServiceImpl";
        public static final String QRCodeServiceImpl = "/app/QRCodeServiceImpl";
        public static final String SkuDetailActivity = "/app/SkuDetailActivity";
        public static final String DebugActivity = "/app/DebugActivity";
        public static final String RunnEvnChrooseServiceImpl = "/app/RunnEvnChrooseServiceImpl";
        public static final String ShakeServiceImpl = "/app/ShakeServiceImpl";
        public static final String LiveSelectActivity = "/app/LiveSelectActivity";
        public static final String QiyuPolicyServiceImpl = "/app/QiyuPolicyServiceImpl";
        /**
         * The path begins with /share, so by default ARouter groups it with share.ShareServiceImpl
         * and not with the other /app entries, even though it is declared in this holder.
         */
        public static final String TstServiceImpl="/share/TstServiceImpl";
        public static final String MainActivity = "/app/MainActivity";
    }

}
