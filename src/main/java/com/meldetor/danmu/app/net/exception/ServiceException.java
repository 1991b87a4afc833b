/*
 * Checked exception whose message joins code and msg as "code:msg", for example "3:x"; getMsg
 * returns msg alone.
 */
package com.meldetor.danmu.app.net.exception;

/**
 * 请求发出前参数检查失败时抛出。code 是检查的序号，msg 是给用户看的提示。
 */
public class ServiceException extends Exception {
    private final String msg;

    public ServiceException(int code, String msg) {
        super(code + ":" + msg);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
