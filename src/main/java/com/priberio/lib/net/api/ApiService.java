package com.priberio.lib.net.api;

import com.priberio.decode.code.model.CodeInfo;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Description: 扫码服务器接口，请求体为 JSON，返回原始字符串
 */
public interface ApiService {

    /**
     * POST 请求，path 为相对 baseUrl 的路径
     */
    @POST
    Observable<String> post(@Url String path, @Body Object body);

    /**
     * 上报扫码信息
     */
    @POST
    Observable<String> postScan(@Url String path, @Body CodeInfo body);
}
