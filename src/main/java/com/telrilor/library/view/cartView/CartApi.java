/*
 * Retrofit declarations for the cart list, clear and item-count endpoints. Each is a form-encoded
 * POST whose map entries become form fields, returning an RxJava Observable of the parsed
 * response.
 */
package com.telrilor.library.view.cartView;

import com.telrilor.library.commons.bean.base.BaseResponse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 购物车列表、清空与修改数量的接口（与 PublicApi 的 /api/cart/addItem、/api/cart/count 同一组）
 */
public interface CartApi {

    @FormUrlEncoded
    @POST("/api/cart/list")
    Observable<BaseResponse<ShopCartInfo>> getCartList(@FieldMap Map<String, String> maps);

    @FormUrlEncoded
    @POST("/api/cart/clear")
    Observable<BaseResponse> clearCart(@FieldMap Map<String, String> maps);

    @FormUrlEncoded
    @POST("/api/cart/editItemNum")
    Observable<BaseResponse> editItemNum(@FieldMap Map<String, String> maps);
}
