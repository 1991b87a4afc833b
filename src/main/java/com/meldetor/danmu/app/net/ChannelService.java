/*
 * Requests channel data from the server: the channel groups, the full channel list, and for one
 * channel its program list or its info. Each method builds a form map, calls preRequest on the
 * callback, then posts through NetManager under the caller's tag. The two per-channel methods
 * first throw ServiceException code 1 when cid is null, so preRequest is never reached for a bad
 * call. The single instance is created lazily in getInstance and holds only the fixed addresses.
 */
package com.meldetor.danmu.app.net;

import android.content.Context;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.net.base.NetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * 频道分类
 */
public class ChannelService {
	private static ChannelService instance = null;
	final String Url_Get_All_Channel_Group = "https://api.sample.example/channel/getAllChannelGroup";
	final String Url_Get_All_Channels = "https://api.sample.example/channel/getAllChannels";
	final String Url_Get_Program_List = "https://api.sample.example/channel/getProgramList";
	final String Url_Get_Channel_Info = "https://api.sample.example/channel/getChannelInfo";
	


    private ChannelService() {
    }

    /**
     * synchronized, so concurrent first calls share one instance.
     */
    public static synchronized ChannelService getInstance() {
        if(instance == null){
        	instance = new ChannelService();
         }
        return instance;
    }

    /**
     * 获取所有频道分类群组
     */
    public void getAllChannelGroup(Context context, String tag,
                      NetCallback requestListener)
            throws ServiceException {
        // The map stays empty because this endpoint takes no parameters; it is still passed so
        // every call goes through the same post signature.
        Map<String, String> data = new HashMap<String, String>();
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Get_All_Channel_Group, data, requestListener);
    }
    
    /**
     * 获取所有频道
     */
    public void getAllChannels(Context context, String tag,
                      NetCallback requestListener)
            throws ServiceException {
    	Map<String, String> data = new HashMap<String, String>();
    	requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Get_All_Channels, data, requestListener);
    }
    /*
获取节目单 cid	频道ID
     */
    public void getProgramList(Context context, String tag,String cid,
                                       NetCallback requestListener)
            throws ServiceException {
        // Only null is rejected, so an empty cid string passes and is sent as is.
        if (cid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "频道ID"));
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("cid",cid);
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Get_Program_List, data, requestListener);
    }

    /*
获取频道信息 cid	频道ID
 */
    public void getChannelInfo(Context context, String tag,String cid,
                                    NetCallback requestListener)
            throws ServiceException {
        if (cid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "频道ID"));
        }
        // The cid goes under the same "cid" key as in getProgramList; only the address differs.
        Map<String, String> data = new HashMap<String, String>();
        data.put("cid",cid);
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Get_Channel_Info, data, requestListener);
    }
}
