/*
 * Retrofit interface for the office backend, with one method per endpoint, each returning a Call
 * whose body is wrapped in ApiResponse. POST methods take a RequestBody, usually built with
 * toRequestBody. GET methods send their arguments as query parameters. The paths are relative, so
 * the base URL comes from the Retrofit instance that creates this interface.
 */
package com.velvitra.oa.net;

import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.NetHelper;
import com.tencent.qcloud.tuicore.net.UserInfoBean;
import com.velvitra.oa.bean.AttendancePeopleBean;
import com.velvitra.oa.bean.ConcatBean;
import com.velvitra.oa.bean.ConcatPersonBean;
import com.velvitra.oa.bean.LaunchImageBean;
import com.velvitra.oa.bean.VersionBean;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 办公后台接口
 */
public interface Api {

    /**
     * Passes all params as one array to NetHelper.toRequestBody, so every POST body is built in
     * the same way; the body format is defined there.
     */
    static RequestBody toRequestBody(Object... params) {
        return NetHelper.toRequestBody(params);
    }

    // 登录 (手机号 + 密码或验证码)
    @POST("login")
    Call<ApiResponse<UserInfoBean>> login(@Body RequestBody body);

    // 刷新登录 token
    @POST("refreshToken")
    Call<ApiResponse<UserInfoBean>> refreshToken(@Body RequestBody body);

    // 发送登录短信验证码
    @POST("sendSms")
    Call<ApiResponse> sendSms(@Body RequestBody body);

    // 忘记密码：发送验证码
    @GET("sendVerificationCode")
    Call<ApiResponse<Object>> sendVerificationCode(@Query("mobile") String mobile);

    // 忘记密码：校验验证码
    @GET("checkVerificationCode")
    Call<ApiResponse<Boolean>> checkVerificationCode(@Query("mobile") String mobile, @Query("code") String code);

    // 版本检查
    @GET("version")
    Call<ApiResponse<VersionBean>> getVersion(@Query("type") String type, @Query("version") String version);

    // 启动页图片
    @GET("launchImage")
    Call<ApiResponse<LaunchImageBean>> getLaunchImage();

    //获取七牛云Token
    @GET("qiniuToken")
    Call<ApiResponse<String>> getQiNiuToken();

    // 今日考勤人数
    @GET("attendanceCount")
    Call<ApiResponse<Integer>> attendanceCount();

    // 今日考勤人员
    @GET("attendanceCountDetails")
    Call<ApiResponse<List<AttendancePeopleBean>>> attendanceCountDetails();

    // 组织架构：部门的路径、下级部门和人员
    @GET("personSelector")
    Call<ApiResponse<ConcatBean>> personSelector(@Query("deptId") String deptId);

    // 按姓名搜索人员
    @GET("personSelectorSearch")
    Call<ApiResponse<ConcatBean>> personSelectorSearch(@Query("keyword") String keyword);

    // 多个部门的全部人员 (部门 id 以逗号分隔)
    @GET("getPersonList")
    Call<ApiResponse<List<ConcatPersonBean>>> getPersonList(@Query("deptIds") String deptIds);
}
