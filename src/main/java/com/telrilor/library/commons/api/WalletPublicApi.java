/*
 * Retrofit interface for one wallet GET; every map entry becomes a query parameter, with values
 * turned into strings by Retrofit's converter.
 */
package com.telrilor.library.commons.api;

import com.telrilor.library.commons.bean.base.BaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface WalletPublicApi {
  /**
   * 发送交易状态
   *
   * @param map
   * @return
   */
  @GET("/lyf-wallet/wallet/sendTransStatus")
  Observable<BaseResponse> sendTransStatus(@QueryMap Map<String, Object> map);
}
