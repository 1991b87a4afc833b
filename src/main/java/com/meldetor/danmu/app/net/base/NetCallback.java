package com.meldetor.danmu.app.net.base;

import com.alibaba.fastjson.JSONObject;

/**
 * 处理网络返回数据的回调方法
 *
 */
public interface NetCallback {
    /**
     * 网络请求之前要处理的事情，例如显示进度条
     */
    public void preRequest();


    /**
     * 网络请求后数据返回后回调方法
     */
    public void success(int code, String msg, JSONObject obj);

    /**
     * 网络请求访问失败
     */
    public void fail();


}
