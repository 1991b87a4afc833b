/*
 * Advert record whose onAction2MsgItem decides where a tap leads: a non-empty url wins, otherwise
 * type and data are passed on to FloorItemBean.onAction2Target.
 */
package com.meldetor.danmu.app.entity;

import android.app.Activity;

import com.meldetor.danmu.app.base.WebViewActivity;
import com.meldetor.danmu.app.util.StringUtil;

/**
 * An advert. A url opens in the web view; otherwise type and data point into the app like a
 * FloorItemBean (1 channel, 2 program, 3 room, 4 floor).
 */
public class AdvertBean {
    private String title;
    private String image;
    private String url;
    private int type;
    private String data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public static void onAction2MsgItem(Activity activity, AdvertBean bean) {
        // The url takes precedence even when type and data are also set, and the title becomes the
        // web page's nav title.
        if (!StringUtil.isEmpty(bean.getUrl())) {
            WebViewActivity.toActivity(activity, bean.getTitle(), bean.getUrl());
            return;
        }
        // type is an int and is 0 when never set, which matches no case there. Empty data or "-1"
        // also opens nothing.
        FloorItemBean.onAction2Target(activity, bean.getType(), bean.getData());
    }
}
