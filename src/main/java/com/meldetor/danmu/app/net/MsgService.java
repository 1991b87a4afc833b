package com.meldetor.danmu.app.net;

import android.content.Context;

import com.meldetor.danmu.app.net.base.NetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 消息列表数据
 */
public class MsgService {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static MsgService instance;

    final  String  Url_GetAppMsgList       =  "https://app.service.example/appmsg/getAppMsgList";
    final  String  Url_GetNoReadCount      =  "https://app.service.example/appmsg/getNoReadCount";

    private MsgService()
    {

    }

    public static synchronized MsgService getInstance()
    {
        synchronized (MsgService.class)
        {
            if(instance==null)
            {
                instance = new MsgService();
            }
            return instance;
        }
    }

    /**
     * 获取前台的消息列表
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param page 分页时的第几页，传空默认为1
     * @param pageSize 分页时每页的数据数量,传空默认为40条
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void getAppMsgList(Context ctx, String tag, Integer page, Integer pageSize, NetCallback callback) throws ServiceException
    {
        // Null paging values fall back to page 1 and 40 items per page. A non-null value is sent
        // as its decimal text, for example page 3 becomes "3".
        Map<String,String> params = new HashMap<>();

        if(page == null)
            params.put("page", "1");
        else
            params.put("page",String.valueOf(page));

        if(pageSize == null)
            params.put("pageSize", "40");
        else
            params.put("pageSize", String.valueOf(pageSize));

        // preRequest is called before the post, so the callback's pre-request step always comes
        // first.
        callback.preRequest();
        NetManager.getInstance().post(tag,Url_GetAppMsgList,params,callback);

    }

    /**
     * 获取未读消息数
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void getNoReadCount(Context ctx,String tag,NetCallback callback) throws ServiceException
    {
        // No parameters are needed, so an empty map is posted.
        HashMap<String,String> params = new HashMap<>();
        callback.preRequest();
        NetManager.getInstance().post(tag,Url_GetNoReadCount,params,callback);
    }
}
