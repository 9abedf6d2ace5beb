/*
 * Declares the HTTP endpoints of a Retrofit client, each returning an RxJava Observable of a
 * BaseResponse wrapper whose type argument gives the expected data. Nothing is sent until the
 * Observable is subscribed. Methods marked FormUrlEncoded send their map as form fields, and Query
 * or QueryMap values go into the query string. Body methods send a prebuilt RequestBody, and Path
 * values fill the braces in the route. Routes begin with a slash, so Retrofit resolves them
 * against the host of the base URL and drops any path the base URL carries. getDotData instead
 * takes its full address from its Url argument.
 */
package com.telrilor.library.commons.api;

import com.telrilor.library.commons.bean.address.AreaCode;
import com.telrilor.library.commons.bean.base.BaseResponse;
import com.telrilor.library.commons.bean.community.UploadFileResponse;
import com.telrilor.library.commons.bean.community.UploadFileResponse1;
import com.telrilor.library.commons.bean.homepager.PageInfoBean;
import com.telrilor.library.commons.bean.lib.LyfAuthBean;
import com.telrilor.library.commons.bean.lib.QIYuBeanData;
import com.telrilor.library.commons.bean.lib.ShareRedPacketBean;
import com.telrilor.library.commons.bean.pay.PayTypeListBean;
import com.telrilor.library.commons.bean.pay.PrePayInfoBean;
import com.telrilor.library.commons.bean.product.FuncBean;
import com.telrilor.library.commons.bean.product.StockPriceBean;
import com.telrilor.library.commons.bean.user.GloablConfigBean;
import com.telrilor.library.commons.bean.user.UploadImgBean;
import com.telrilor.library.commons.bean.user.VerifiedBean;
import com.telrilor.library.commons.bean.wallet.WalletUserInfoBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The single-picture upload names its part with embedded quotes, so the generated
 * Content-Disposition header also carries the filename image.jpg. getArea fixes countryName in the
 * route and appends the province, city and area values as further query parameters; Retrofit
 * leaves out any that are null. getCartCount and getWalletInfo send no parameters of their own.
 * Methods typed with a bare BaseResponse leave the data type unchecked.
 */
public interface PublicApi {

    /**
     * 获取地址对应地址码
     */
    @GET("/api/location/getArea?countryName=中国")
    Observable<BaseResponse<AreaCode>> getArea(@Query("provinceName")String provinceName,
                                               @Query("cityName")String cityName,
                                               @Query("areaName")String areaName);

    /**
     * 骑鱼服务政策
     */
    @FormUrlEncoded
    @POST("/customer/user/getInfo.do")
    Observable<BaseResponse<QIYuBeanData>> qiyuServicePolicy(@FieldMap Map<String, String> map);

    /**
     * 获取实名信息
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("/ouser-center/realNameAuth/getRealNameAuthInfo.do")
    Observable<BaseResponse<VerifiedBean>> initVerifiedInfo(@FieldMap Map<String, String> map);

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("/ouser-center/realNameAuth/addRealNameAuthInfo.do")
    Observable<BaseResponse> addVefi(@FieldMap Map<String, String> map);

    /**
     * 更新实名认证
     */
    @FormUrlEncoded
    @POST("/ouser-center/realNameAuth/modifyRealNameAuthInfo.do")
    Observable<BaseResponse> modifyVefi(@FieldMap Map<String, String> map);


    /**
     * 上传单张图片
     */
    @Multipart
    @POST("/api/fileUpload/putObjectWithForm.do")
    Observable<BaseResponse<UploadImgBean>> uploadSinglePicture(@Part("file\"; filename=\"image.jpg") RequestBody requestBody);

    /**
     * 绑定电子卡
     */
    @FormUrlEncoded
    @POST("/ouser-center/eCard/operation/bind.do")
    Observable<BaseResponse> bindECard(@FieldMap Map<String, String> map);

    /**
     * 提交打点数据到指定地址
     */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse> getDotData(@Url String url, @FieldMap Map<String, String> maps);

    /**
     * 获取广告位信息
     */
    @GET("/api/dolphin/list")
    Observable<BaseResponse<FuncBean>> getAd(@QueryMap Map<String, String> maps);

    /**
     * 获取商品价格信息
     */
    @GET("/api/realTime/getPriceStockList")
    Observable<BaseResponse<StockPriceBean>> getCurrentPrice(@QueryMap Map<String, String> maps);

    /**
     * 获取购物车数量
     */
    @GET("/api/cart/count")
    Observable<BaseResponse> getCartCount();

    /**
     * 加入购物车
     */
    @FormUrlEncoded
    @POST("/api/cart/addItem")
    Observable<BaseResponse> addCart(@FieldMap Map<String, String> maps);

    /**
     * 上传文件
     */
    @POST("/sns/file/lyfcdnfileUpload")
    Observable<BaseResponse<List<UploadFileResponse>>> uploadFile(@Body RequestBody body);

    /**
     * 上传文件
     */
    @POST("/sns/v3/post/postFileUpload")
    Observable<BaseResponse<UploadFileResponse1>> uploadFileV2(@Body RequestBody body);

    /**
     * 获取页面配置信息
     *
     * @return
     */
    @GET("/cms/page/getModuleListById")
    Observable<BaseResponse<PageInfoBean>> getPageInfoByPageId(@Query("pageId") String pageId);

    /**
     * 拉取配置管理
     */
    @GET("/im/appModule")
    Observable<BaseResponse<List<GloablConfigBean>>> getConfig(@QueryMap Map<String, String> maps);

    /**
     * 获取钱包用户信息
     *
     * @return
     */
    @GET("/lyf-wallet/wallet/walletUserInfo")
    Observable<BaseResponse<WalletUserInfoBean>> getWalletInfo();

    /**
     * 分享红包
     * @return
     */
    @GET("/promotion-app-api/v2/redActivity/shareRedPacket/{orderCode}")
    Observable<BaseResponse<ShareRedPacketBean>> shareRedPacket(@Path("orderCode") String orderCode);


    /**
     * 记录同意隐私协议
     *
     * @param params
     * @return
     */
    @POST("/userapp/api/v1/user/privacyPolicy/createPrivacyPolicyLog")
    Observable<BaseResponse<Boolean>> agreePrivacyProtocal(@Body RequestBody params);


    /**
     * 获取支付方式
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/api/checkout/getPayGateway")
    Observable<BaseResponse<PayTypeListBean>> getPayGateway(@FieldMap Map<String, String> params);

    /**
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("/api/checkout/saveRemark")
    Observable<BaseResponse> saveRemark(@FieldMap Map<String, String> params);

    /**
     * 保存待支付订单信息
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/api/cashier/createPay")
    Observable<BaseResponse<PrePayInfoBean>> createPay(@FieldMap Map<String, String> params);

    /**
     * GET with appId substituted into the route; Retrofit URL-encodes the value by default. Shares
     * its response type and route prefix with authAppIdAllow, which differs only in the last
     * segment.
     */
    @GET("/lyf-user/auth/{appId}/code")
    Observable<BaseResponse<LyfAuthBean>> authAppIdCode(@Path("appId") String appId);

    /**
     * Same request shape as authAppIdCode, ending in allow instead of code.
     */
    @GET("/lyf-user/auth/{appId}/allow")
    Observable<BaseResponse<LyfAuthBean>> authAppIdAllow(@Path("appId") String appId);

    /**
     * Form-encoded POST. Retrofit throws when the map, or any key or value in it, is null, and the
     * response data is read as a plain String.
     */
    @FormUrlEncoded
    @POST("/api/social/vl/device/bundleAlias")
    Observable<BaseResponse<String>> bundleAlias(@FieldMap Map<String, String> params);

}
