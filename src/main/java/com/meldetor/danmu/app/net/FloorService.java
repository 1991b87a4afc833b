/*
 * Fetches topic floors and themes from the server. Each method validates its arguments first,
 * throwing ServiceException before anything is sent. It then fills a form map, calls preRequest on
 * the callback and posts the map through NetManager under the caller's tag. Lists of floor keys go
 * out as one JSON array string in the keys field. Paging fields are added only when given, except
 * in getChannelFloors, which fills in page 1 and pageSize 40. No state is shared beyond the single
 * lazily created instance.
 */
package com.meldetor.danmu.app.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.meldetor.danmu.R;
import com.meldetor.danmu.app.net.base.NetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题楼层
 */
public class FloorService {

    private static FloorService instance = null;
    final String Url_Search = "https://api.sample.example/floor/search";
    final String Url_Get_Floor = "https://api.sample.example/floor/getFloor";
    final String Url_Get_Channel_Floor = "https://api.sample.example/floor/getChannelFloor";
    final String Url_Get_Floors = "https://api.sample.example/floor/getFloors";
    final String Url_Get_Channel_Floors = "https://api.sample.example/floor/getChannelFloors";
    final String Url_Get_Themes = "https://api.sample.example/floor/getThemes";
    
    private FloorService() {
    }

    /**
     * synchronized, so concurrent first calls share one instance.
     */
    public static synchronized FloorService getInstance() {
    	if(instance == null){
    		instance = new FloorService();
         }
        return instance;
    }

    /*
    搜索
key	搜索内容
 */
    public void search(Context context, String tag,String key,
                               NetCallback requestListener)
            throws ServiceException {
        // search uses StringUtil.isEmpty, so an empty key is rejected as well as a null one.
        if(StringUtil.isEmpty(key)){
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_not_empty, "搜索内容"));
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("key", key);
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Search, data, requestListener);
    }


    /**
     * 获取楼层
     */
    public void getFloor(Context context, String tag, String key,
                        Integer page, Integer pageSize,
                        NetCallback requestListener) throws ServiceException {
        if(StringUtil.isEmpty(key)){
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_not_empty, "楼层KEY"));
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("key", key);
        // page and pageSize are optional. A null leaves that field out of the map instead of
        // sending it, so a call with both null carries only key.
        if(page != null){
            data.put("page", page.toString());
        }
        if(pageSize != null){
            data.put("pageSize", pageSize.toString());
        }
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Get_Floor, data, requestListener);
    }

    /**
     * 获取频道楼层
     */
    public void getChannelFloor(Context context, String tag, String key, String cid,
                         Integer page, Integer pageSize,
                         NetCallback requestListener) throws ServiceException {
        // key is checked before cid, so when both are empty the caller gets code 1.
        if(StringUtil.isEmpty(key)){
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_not_empty, "楼层KEY"));
        } else if(StringUtil.isEmpty(cid)){
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_not_empty, "频道ID"));
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("key", key);
        data.put("cid", cid);
        if(page != null){
            data.put("page", page.toString());
        }
        if(pageSize != null){
            data.put("pageSize", pageSize.toString());
        }
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Get_Channel_Floor, data, requestListener);
    }

    /**
     * 获取多个楼层
     */
    public void getFloors(Context context, String tag, List<String> keys,
                         Integer page, Integer pageSize,
                          NetCallback requestListener)
            throws ServiceException {
        // The only check in this method throws code 2, so code 1 never comes from here.
        if(keys == null || keys.isEmpty()){
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_not_empty, "楼层KEY"));
        }

        Map<String, String> data = new HashMap<String, String>();
        // fastjson writes the list as a JSON array, so keys a and b become the single string
        // ["a","b"]. An empty list never gets here because of the check above.
        data.put("keys", JSON.toJSONString(keys));
        if(page != null){
            data.put("page", page.toString());
        }
        if(pageSize != null){
            data.put("pageSize", pageSize.toString());
        }
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Get_Floors, data, requestListener);
    }

    /**
     * 获取频道的多个楼层，page 默认 1，pageSize 默认 40
     */
    public void getChannelFloors(Context context, String tag, String cid, List<String> keys,
                                 Integer page, Integer pageSize,
                                 NetCallback requestListener)
            throws ServiceException {
        if(keys == null || keys.isEmpty()){
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_not_empty, "楼层KEY"));
        } else if(cid == null){
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_not_empty, "频道ID"));
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("keys", JSON.toJSONString(keys));
        data.put("cid", cid);
        // A null page or pageSize is replaced by a fixed value. For example, page null with
        // pageSize 20 sends page "1" and pageSize "20".
        if(page != null){
            data.put("page", page.toString());
        }else{
            data.put("page", "1");
        }
        if(pageSize != null){
            data.put("pageSize", pageSize.toString());
        }else{
            data.put("pageSize", "40");
        }
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Get_Channel_Floors, data, requestListener);
    }
    
    /**
     * 获取主题
     */
    public void getThemes(Context context, String tag,
                      NetCallback requestListener) throws ServiceException {
        // Sends an empty map: the themes endpoint takes no parameters, and the declared
        // ServiceException is never thrown here.
        Map<String, String> data = new HashMap<String, String>();
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Get_Themes, data, requestListener);
    }
}
