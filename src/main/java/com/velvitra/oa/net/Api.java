package com.velvitra.oa.net;

import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.NetHelper;
import com.tencent.qcloud.tuicore.net.UserInfoBean;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 办公后台接口
 */
public interface Api {

    static RequestBody toRequestBody(Object... params) {
        return NetHelper.toRequestBody(params);
    }

    // 登录 (手机号 + 密码或验证码)
    @POST("login")
    Call<ApiResponse<UserInfoBean>> login(@Body RequestBody body);

    //获取七牛云Token
    @GET("qiniuToken")
    Call<ApiResponse<String>> getQiNiuToken();
}
