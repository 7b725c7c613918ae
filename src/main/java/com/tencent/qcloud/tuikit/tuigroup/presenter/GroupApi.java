/*
 * Retrofit interface in which each method POSTs a caller-built RequestBody to a path relative to
 * the client's base URL. Each method returns a Call whose body is wrapped in ApiResponse, and
 * nothing is sent until the Call is executed or enqueued.
 */
package com.tencent.qcloud.tuikit.tuigroup.presenter;

import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupArrayBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GroupApi {
    @POST("group/getGroupMemberInfo")
    Call<ApiResponse<GroupArrayBean>> loadGroupMemberList(@Body RequestBody requestBody);

    @POST("group/deleteGroupMember")
    Call<ApiResponse<Object>> deleteGroupMember(@Body RequestBody requestBody);

    @POST("group/destroyGroup")
    Call<ApiResponse<Object>> deleteGroup(@Body RequestBody requestBody);
}
