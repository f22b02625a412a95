/*
 * Generic response envelope with no setters. A missing code reads as 0, which differs from SUCCESS
 * and so counts as failure.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

/**
 * 接口统一返回体：{"code": 200 表示成功, "msg", "data"}
 */
public class BaseResponseBean<T> {

    public static final int SUCCESS = 200;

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
}
