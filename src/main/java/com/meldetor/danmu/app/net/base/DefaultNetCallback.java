package com.meldetor.danmu.app.net.base;

import android.app.Dialog;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.util.ToastUtil;

/**
 * 默认处理网络返回的回调方法：
 * 可提供预请求，请求成功等回调方法
 */
public abstract class DefaultNetCallback implements NetCallback {
    /**
     * The dialog is optional and is only ever dismissed here, never shown. A response that is not
     * JSON ends in fail, so the dialog is dismissed then too.
     */
    private Context context;
    private Dialog dialog;

    public DefaultNetCallback(Context context) {
        this.context = context;
    }

    public DefaultNetCallback(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void preRequest() {

    }

    @Override
    public void success(int code, String msg, JSONObject obj) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Every parsed response ends up here, including non-zero codes and -1 for a missing code;
        // subclasses check the code themselves.
        successCallback(code, msg, obj);
    }

    @Override
    public void fail() {
        if (dialog != null) {
            dialog.dismiss();
        }
        ToastUtil.toast(context, R.string.msg_network_is_error);
    }

    public void successCallback(int code, String msg, JSONObject obj) {

    }
}
