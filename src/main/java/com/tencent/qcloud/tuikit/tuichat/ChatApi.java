/*
 * Declares Retrofit HTTP calls for the favourite-emoticon service: add, delete, list groups and
 * reorder, each wrapped in ApiResponse.
 */
package com.tencent.qcloud.tuikit.tuichat;

import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.net.EmoticonsBean;
import com.tencent.qcloud.tuicore.net.EmoticonsGroupBean;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ChatApi {
    // 提交收藏表情包
    @POST("emoticons/favorite")
    Call<ApiResponse<EmoticonsBean>> submitFavoriteFace(@Body RequestBody body);

    // 删除收藏表情包
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @HTTP(method = "DELETE", path = "emoticons/favorite/{ids}", hasBody = true)
    Call<ApiResponse> deleteFavoriteFace(@Path("ids") String ids);

    // 配置表情
    @GET("emoticons")
    Call<ApiResponse<List<EmoticonsGroupBean>>> getEmoticons();

    // 表情包排序
    @Headers("Content-Type: application/json")
    @PUT("emoticons/favorite/sort")
    Call<ApiResponse> sortFavoriteFace(@Body RequestBody body);

}
