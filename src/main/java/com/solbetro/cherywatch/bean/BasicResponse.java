package com.solbetro.cherywatch.bean;

/**
 * Envelope of every server reply: {"success": int, "msg": String, "data": T}. success 1 means the
 * request was carried out; any other value is the server's error code.
 */
public class BasicResponse<T> extends BaseBean {
    private int success;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // A missing success field stays 0, which reads as failure.
        return success == 1;
    }

    public int getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
