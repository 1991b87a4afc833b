/*
 * Wraps one search result as a numeric type plus an untyped item, and routes a tap on it to the
 * matching screen. The item is expected to be a fastjson JSONObject. The two getItem2 methods
 * convert it into a ChannelBean or a ProgramBean on demand. onAction2Item first requires a
 * logged-in account and then picks a screen by type.
 */
package com.meldetor.danmu.app.entity;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.module.account.LoginActivity;
import com.meldetor.danmu.app.module.allchannel.activity.ChannelActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ContentActivity;
import com.meldetor.danmu.app.module.room.activity.Room2ListActivity;
import com.meldetor.danmu.app.util.ToastUtil;

import java.io.Serializable;

public class SearchItemBean implements Serializable {
    private Integer type;
    private Object item;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    /**
     * Only a fastjson JSONObject item is converted. Any other item type, or a null item, gives
     * null.
     */
    public ChannelBean getItem2ChannelBean(){
        if(item instanceof JSONObject){
            JSONObject itemJson = (JSONObject) item;
            if(itemJson != null){
                return itemJson.toJavaObject(ChannelBean.class);
            }
        }
        return null;
    }

    public ProgramBean getItem2ProgramBean(){
        if(item instanceof JSONObject){
            JSONObject itemJson = (JSONObject) item;
            if(itemJson != null){
                return itemJson.toJavaObject(ProgramBean.class);
            }
        }
        return null;
    }

    /**
     * With no account it opens the login screen, shows a toast and returns before reading the
     * type. Type 1 opens the channel screen by the item's cid. Type 2 opens the room list by pid.
     * Type 3 opens the room content by rid, using the same ProgramBean conversion. Any other type
     * does nothing.
     */
    public static void onAction2Item(Activity activity , SearchItemBean itemBean){
        if(DanmuApp.instance.account==null){
            LoginActivity.toActivity(activity);
            ToastUtil.toast(activity, "请登录");
            return;
        }
        if(itemBean.getType() == 1){
            ChannelBean bean = itemBean.getItem2ChannelBean();
            // A failed conversion yields null, and the tap is then ignored.
            if(bean != null){
                ChannelActivity.toActivity(activity,String.valueOf(bean.getCid()));
            }
        } else if(itemBean.getType() == 2){
            ProgramBean bean = itemBean.getItem2ProgramBean();
            if(bean != null){
                Room2ListActivity.toActivity(activity,String.valueOf(bean.getPid()));
            }
        } else if(itemBean.getType() == 3){
            ProgramBean bean = itemBean.getItem2ProgramBean();
            if(bean != null){
                Room2ContentActivity.toActivity(activity,String.valueOf(bean.getRid()));
            }
        }
    }
}
