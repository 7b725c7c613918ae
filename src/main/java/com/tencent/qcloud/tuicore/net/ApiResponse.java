/*
 * Generic wrapper for the server's code, msg and data reply.
 */
package com.tencent.qcloud.tuicore.net;

/**
 * 接口统一返回结构 {code, msg, data}
 */
public class ApiResponse<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * Success means code is exactly 200; any other value, including other 2xx codes, counts as
     * failure.
     */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
