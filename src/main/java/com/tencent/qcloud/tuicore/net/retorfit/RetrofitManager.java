/*
 * Caches one Retrofit per base address, all sharing one lazily built OkHttpClient with a 15 s
 * connect timeout, a 30 s read timeout and a TokenInterceptor. init must run first to read the
 * server address from resources into sBaseUrl and TEST_ZI_SHAN. Retrofit callbacks are delivered
 * on the UI thread through BackgroundTasks.
 */
package com.tencent.qcloud.tuicore.net.retorfit;

import android.content.Context;

import com.tencent.qcloud.tuicore.R;
import com.tencent.qcloud.tuicore.util.BackgroundTasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 每个服务地址一个 Retrofit；地址来自应用的服务器地址设置 (R.string.server_address)
 */
public class RetrofitManager {

    private static String sBaseUrl;
    // 聊天相关接口 (表情) 的服务地址
    public static String TEST_ZI_SHAN;
    /**
     * Keyed by the exact address string, so two spellings of the same host get separate instances.
     */
    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();
    private static OkHttpClient client;

    public static void init(Context context) {
        sBaseUrl = context.getString(R.string.server_address);
        // TEST_ZI_SHAN gets the same address as sBaseUrl; until init runs, both are null.
        TEST_ZI_SHAN = sBaseUrl;
    }

    public static String getsBaseUrl() {
        return sBaseUrl;
    }

    /**
     * synchronized, so concurrent first calls create one client and one Retrofit per address.
     */
    public static synchronized Retrofit get(String baseUrl) {
        Retrofit retrofit = RETROFITS.get(baseUrl);
        if (retrofit == null) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(new TokenInterceptor())
                        .build();
            }
            // Retrofit's baseUrl rejects an address whose path does not end with a slash, so such
            // an address fails here with IllegalArgumentException.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(BackgroundTasks.getInstance()::runOnUiThread)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            RETROFITS.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
