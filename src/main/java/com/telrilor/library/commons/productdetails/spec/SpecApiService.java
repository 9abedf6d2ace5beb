/*
 * Retrofit declaration of one POST call that sends a JSON RequestBody and emits a single
 * BaseResponse wrapping SpecBean, with the version=2 query parameter fixed in the path.
 */
package com.telrilor.library.commons.productdetails.spec;

import com.telrilor.library.commons.bean.base.BaseResponse;
import com.telrilor.library.commons.productdetails.spec.bean.SpecBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SpecApiService {
    /**
     * 根据产品信息或已选产品spu的id列表 查询产品信息
     */
    @POST("/productapi/api/v1/product/ruleByMpIdOrSelectedList?version=2")
    Observable<BaseResponse<SpecBean>> ruleByMpIdOrSelectedList(@Body RequestBody requestBody);
}
