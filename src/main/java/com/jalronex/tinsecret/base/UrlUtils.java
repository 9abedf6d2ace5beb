/*
 * Holds the app's endpoint and H5 page addresses as public static strings, each computed once when
 * the class is initialised from the UrlConfig builders (baseUrl, baseImg, baseH5, baseH5Community)
 * or from SERVER. Request code reads the fields directly; for example, WebViewComHandler passes
 * NoticeUnread to CommonRequest.createGetRequest. The fields are not final, so any code can
 * replace a value at run time, and the two getters return whatever the field holds at that moment.
 * Declaration order matters only where one initializer reads another field of this class.
 */
package com.jalronex.tinsecret.base;

/**
 * The app's endpoints and H5 pages, built on the hosts of UrlConfig (all on the one server of
 * UrlConfig.SERVER). API endpoints are bare URLs: the request builders add the query. H5 pages
 * already hold a "?", so callers append "&key=value".
 */
public class UrlUtils extends UrlConfig {

    /**
     * The WeChat API answers on the same server, under /wechat/.
     */
    public static String Wechat_Api = SERVER + "/wechat/";

    /**
     * Goes through baseImg rather than baseUrl, so the APK address takes the prefix baseImg adds
     * instead of the API one.
     */
    public static String DOWNLOAD_URL = baseImg("app/tstTinsecret.apk");

    // API endpoints
    public static String Login = baseUrl("api/user/login");
    /**
     * Like Login above, each baseUrl field is a path with no leading slash and no query;
     * parameters are added later through RequestParams by the request builders.
     */
    public static String Logout = baseUrl("api/user/logout");
    public static String IsVip = baseUrl("api/user/isVip");
    public static String IsAccountValid = baseUrl("api/user/isAccountValid");
    public static String IsO2o = baseUrl("api/user/isO2o");
    public static String Info_My = baseUrl("api/user/info");
    public static String CollectionCount = baseUrl("api/user/collectionCount");
    public static String Register_Email = baseUrl("api/user/registerEmail");
    public static String Register_Phone = baseUrl("api/user/registerPhone");
    public static String GetCode_Phone = baseUrl("api/user/codePhone");
    public static String GetCode_Email = baseUrl("api/user/codeEmail");
    public static String GetBackPswNext = baseUrl("api/user/getBackPswNext");
    public static String ResetPsw_GetBack = baseUrl("api/user/resetPsw");
    public static String Psw_Modify = baseUrl("api/user/pswModify");
    public static String NickName_Update = baseUrl("api/user/nickName");
    public static String Address_Update = baseUrl("api/user/address");
    public static String Sex_Update = baseUrl("api/user/sex");
    public static String UploadAvatar = baseUrl("api/upload/avatar");
    public static String UploadAvatar2 = baseUrl("api/user/avatar");
    public static String MyAccountBind = baseUrl("api/user/accountBind");
    public static String MyAccountUser = baseUrl("api/user/accountUser");
    public static String BindKuaishou = baseUrl("api/bind/kuaishou");
    public static String BindCheck = baseUrl("api/bind/check");
    public static String Bind_Phone_New = baseUrl("api/bind/phone");
    public static String Bind_Email_New = baseUrl("api/bind/email");
    public static String Bind_Discount = baseUrl("api/bind/discount");
    public static String Bind_Discount_OffLine = baseUrl("api/bind/discountOffline");
    public static String Bind_Bank = baseUrl("api/bind/bank");
    public static String BindWechat_New = baseUrl("api/bind/wechat");
    public static String BindWechatV3 = baseUrl("api/bind/wechatV3");
    public static String UploadIDcard = baseUrl("api/upload/idcard");
    public static String UploadIDcard2 = baseUrl("api/user/idcard");
    public static String UploadPassport = baseUrl("api/upload/passport");
    public static String UploadPassport2 = baseUrl("api/user/passport");
    public static String WechatLogin = baseUrl("api/wechat/login");
    public static String WechatLoginBindAccount = baseUrl("api/wechat/loginBindAccount");
    public static String CheckUnionid = baseUrl("api/wechat/checkUnionid");
    public static String GetUserInfoFromWechat = baseUrl("api/wechat/userInfoFromWechat");
    /**
     * Built by plain concatenation, so it reads SERVER + "/wechat/" + "sns/oauth2/access_token".
     * Wechat_Api must stay declared above this line, because Java rejects an initializer that
     * reads a later static field by its simple name.
     */
    public static String GetAccessToken = Wechat_Api + "sns/oauth2/access_token";
    public static String GetWechatUserInfo = Wechat_Api + "sns/userinfo";
    public static String HomeSetting = baseUrl("api/app/homeSetting");
    public static String ShowBindPhoneModel = baseUrl("api/app/showBindPhoneModel");
    public static String ShowModel = baseUrl("api/app/showModel");
    public static String DeviceMsgPost = baseUrl("api/app/deviceMsg");
    public static String GuideImgAndVersion = baseUrl("api/launch");
    public static String PubConfig = baseUrl("api/app/pubConfig");
    public static String Statistic = baseUrl("api/statistic/record");
    public static String NoticeUnread = baseUrl("api/notice/unread");
    public static String SearchFindGet = baseUrl("api/search/find");
    public static String SearchFindPost = baseUrl("api/search/save");
    public static String GetUserCoinInfo = baseUrl("api/coin/info");
    public static String GetUserCoinList = baseUrl("api/coin/list");
    public static String OfficialAlbum = baseUrl("api/album/list");
    public static String Poster_One = baseUrl("api/poster/list");
    public static String GetCalendarDates = baseUrl("api/calendar/dates");
    public static String GetCalendarList = baseUrl("api/calendar/list");
    public static String mainVenueShow = baseUrl("api/app/mainVenueShow");
    public static String decodeTingCmd = baseUrl("api/app/decodeTingCmd");
    public static String acquireWater = baseUrl("api/coin/acquireWater");
    public static String GET_CHAT_SWITCH = baseUrl("api/chat/switch");
    /**
     * Holds the same URL as GET_CHAT_SWITCH; the two fields differ only in name.
     */
    public static String CHAT_SWITCH = baseUrl("api/chat/switch");
    public static String CHAT_AUTH = baseUrl("api/chat/auth");
    public static String GET_CHAT_CLIENT_VERSION = baseUrl("api/chat/clientVersion");

    // H5 pages
    public static String appHomepage = page("appHomepage");
    public static String productSearch = page("productSearch");
    public static String order = page("order");
    public static String myDistriubtion = page("myDistriubtion");
    public static String o2oDistribution = page("o2oDistribution");
    public static String storeOnline = page("storeOnline");
    public static String secondPassword = page("secondPassword");
    public static String giftPacks = page("giftPacks");
    public static String serviceCharge = page("serviceCharge");
    public static String tstClassroom = page("tstClassroom");
    public static String refundOrder = page("refundOrder");
    public static String brandMerchants = page("brandMerchants");
    public static String completeMsg = page("completeMsg");
    public static String bindBirthdayTW = page("bindBirthdayTW");
    public static String bindBirthdayOverseas = page("bindBirthdayOverseas");
    public static String favourable = page("favourable");
    public static String douyin = page("douyin");
    public static String kuaishou = page("kuaishou");
    public static String address = page("address");
    public static String afterSales = page("afterSales");
    public static String anchorRegistration = page("anchorRegistration");
    public static String brand = page("brand");
    public static String club = page("club");
    public static String coinStore = page("coinStore");
    public static String collectionList = page("collectionList");
    public static String eleProtocal = page("eleProtocal");
    public static String eventTickets = page("eventTickets");
    public static String foundation = page("foundation");
    public static String goldRule = page("goldRule");
    public static String greenCardRecommender = page("greenCardRecommender");
    public static String historyRecord = page("historyRecord");
    public static String mainVenue = page("mainVenue");
    public static String myBarcode = page("myBarcode");
    public static String newPersonAchievement = page("newPersonAchievement");
    public static String notifications = page("notifications");
    public static String photoQrCode = page("photoQrCode");
    public static String skuDetail = page("skuDetail");
    public static String storeOfflineQuery = page("storeOfflineQuery");
    public static String subscriptionAccount = page("subscriptionAccount");
    public static String tbtShare = page("tbtShare");
    public static String tstEntrance = page("tstEntrance");
    public static String virtualOrder = page("virtualOrder");
    /**
     * The only page not made by page(): it uses baseH5Community with the query written out. It
     * keeps the "?page=" form, but on whatever prefix baseH5Community adds.
     */
    public static String community = baseH5Community("index.html?page=community");
    public static String skuDetailLife = page("skuDetailLife");

    /**
     * Puts the name into the shared entry query and hands it to baseH5. For example, page("order")
     * passes "index.html?page=order", so every page field shares one entry file and differs only
     * in its page value. Being a static method, it can be called from the field initializers above
     * it.
     */
    public static String page(String name) {
        return baseH5("index.html?page=" + name);
    }

    /**
     * The product detail page; the caller appends "&productId=".
     */
    public static String getSkuDetail() {
        // Reads the field at call time, so if other code has reassigned skuDetail, callers get
        // that new value.
        return skuDetail;
    }

    /**
     * The product detail page of the life store; the caller appends "&productId=".
     */
    public static String getSkuDetailLife() {
        // Reads skuDetailLife at call time, in the same way as getSkuDetail.
        return skuDetailLife;
    }
}
