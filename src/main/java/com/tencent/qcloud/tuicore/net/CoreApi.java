/*
 * Retrofit definition of the endpoint that returns a storage upload token.
 */
package com.tencent.qcloud.tuicore.net;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CoreApi {

    //获取七牛云Token
    @GET("qiniuToken")
    Call<ApiResponse<String>> getQiNiuToken();

}
