/*
 * Base Retrofit callback that turns both transport outcomes into onSuccess or onError. A body
 * reaches onSuccess only when the HTTP status is 200 and the body reports success. Business
 * failures with code 401 post a login-expired event instead of the default toast. Subclasses may
 * override onCompile, which runs before any other callback, and the two onError variants.
 */
package com.tencent.qcloud.tuicore.net.retorfit;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.tencent.qcloud.tuicore.event.EventLoginExpired;
import com.tencent.qcloud.tuicore.net.ApiResponse;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class CustomCallback<T extends ApiResponse> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onCompile();
        if (response.raw().code() == 200) {
            T body = response.body();
            // Only an HTTP 200 reaches here.
            if (body.isSuccess()) {
                onSuccess(body);
            } else {
                // A 401 posts the login-expired event instead of calling onError(String), so no
                // toast is shown. Either way, onError(msg, code) below still runs for every
                // business failure.
                if (body.getCode() == 401) {
                    EventBus.getDefault().post(new EventLoginExpired());
                } else {
                    onError(body.getMsg());
                }
                onError(body.getMsg(), body.getCode());
            }
        } else {
            // Any status other than 200 ends here with a generic message, and the body is never
            // read.
            onError("未知错误");
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onCompile();
        String error = "";
        if (t instanceof SocketTimeoutException) {
            error = "请求超时";
        } else if (t instanceof ConnectException || t instanceof UnknownHostException) {
            error = "网络异常";
        } else if (t instanceof HttpException) {
            error = t.getMessage();
        } else if (t instanceof JsonSyntaxException || t instanceof MalformedJsonException) {
            // Failures of any other type keep the empty message, which the default onError does
            // not show.
            error = "数据异常";
        }
        onError(error);
    }

    protected abstract void onSuccess(T response);

    protected void onError(String msg) {
        // An empty message is used to mean "show nothing".
        if (!msg.isEmpty()) {
            ToastUtil.toastShortMessage(msg);
        }
    }

    protected void onError(String msg, int code) {

    }

    /**
     * Called first in both onResponse and onFailure, so it suits work such as hiding a loading
     * indicator.
     */
    protected void onCompile() {
    }

}
