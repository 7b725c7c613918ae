package com.tencent.qcloud.tuicore.net.retorfit;

/**
 * Creates Retrofit service proxies from RetrofitManager, for either its default base URL or a
 * given one.
 */
public class ApiService {

    public static <T> T create(Class<T> clazz) {
        return create(RetrofitManager.getsBaseUrl(), clazz);
    }

    public static <T> T create(String baseUrl, Class<T> clazz) {
        return RetrofitManager.get(baseUrl).create(clazz);
    }

}
