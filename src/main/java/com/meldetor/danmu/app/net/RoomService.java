package com.meldetor.danmu.app.net;

import android.content.Context;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.net.base.NetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 直播房间相关service
 */
public class RoomService {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static RoomService instance;

    /**
     * Endpoints for the room actions. Every method below posts to one of these through NetManager.
     */
    final String    Url_Get_Rooms              =  "https://app.service.example/room/getRooms";
    final String    Url_Get_Room_detail        =  "https://app.service.example/room/getRoomDetail";
    final String  Url_Enter_Room               =  "https://app.service.example/room/enterRoom";
    final String  Url_Exit_Room                =  "https://app.service.example/room/exitRoom";
    final String  Url_Buy_Prop                 =  "https://app.service.example/room/buyProp";
    final String  Url_Join_Camp                =  "https://app.service.example/room/joinCamp";
    final String  Url_Share                    =  "https://app.service.example/room/share";
    final String  Url_Get_All_Rooms          =  "https://app.service.example/room/getAllRooms";

    private RoomService() {

    }

    public static synchronized RoomService getInstance()
    {
        synchronized (RoomService.class)
        {
            if(instance == null)
                instance = new RoomService();
            return instance;
        }
    }

    /**
     * 获取节目下的房间列表
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param pid 节目id
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void getRooms(Context ctx,String tag,String pid,NetCallback callback) throws ServiceException
    {
        // Only null is rejected here. An empty pid string passes and is sent as is.
        if(pid == null)
            throw new ServiceException(1,ctx.getResources().getString(R.string.msg_param_not_empty,"节目ID"));

        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("pid",pid);

        callback.preRequest();
        NetManager.getInstance().post(tag, Url_Get_Rooms, paramMap, callback);
    }

    /**
     * 获取房间详情
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param rid 房间id
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void getRoomDetail(Context ctx,String tag,String rid,NetCallback callback) throws ServiceException
    {
        Map<String,String> paramsMap = new HashMap<>();
        // The map exists already, but when rid is null nothing is posted and preRequest is never
        // called.
        if(rid == null)
            throw new ServiceException(1,ctx.getResources().getString(R.string.msg_param_not_empty,"房间ID"));

        paramsMap.put("rid",rid);

        callback.preRequest();
        NetManager.getInstance().post(tag,Url_Get_Room_detail,paramsMap,callback);

    }

    /**
     * 进入直播间
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param rid 房间id
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void enterRoom(Context ctx,String tag,String rid,NetCallback callback) throws ServiceException
    {
        Map<String,String> paramsMap = new HashMap<>();
        if(rid == null)
            throw new ServiceException(1,ctx.getResources().getString(R.string.msg_param_not_empty,"房间ID"));

        paramsMap.put("rid",rid);

        callback.preRequest();
        NetManager.getInstance().post(tag,Url_Enter_Room,paramsMap,callback);
    }

    /**
     * 退出直播间
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param rid 房间id
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void exitRoom(Context ctx,String tag,String rid,NetCallback callback) throws ServiceException
    {
        Map<String,String> paramsMap = new HashMap<>();
        if(rid == null)
            throw new ServiceException(1,ctx.getResources().getString(R.string.msg_param_not_empty,"房间ID"));

        paramsMap.put("rid",rid);

        callback.preRequest();
        NetManager.getInstance().post(tag,Url_Exit_Room,paramsMap,callback);
    }

    /**
     * 购买道具
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param rid 房间id
     * @param propid 道具id
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void buyProp(Context ctx,String tag,Integer rid,Integer propid,NetCallback callback) throws ServiceException
    {
        Map<String,String> paramsMap = new HashMap<>();
        // Checks run in order: a null rid fails with code 1, then a null propid with code 2.
        if(rid == null)
            throw new ServiceException(1,ctx.getResources().getString(R.string.msg_param_not_empty,"房间ID"));

        if(propid == null)
            throw new ServiceException(2,ctx.getResources().getString(R.string.msg_param_not_empty,"道具ID"));

        // Integer ids are sent as decimal text, for example 12 becomes "12".
        paramsMap.put("rid",rid.toString());
        paramsMap.put("propid",propid.toString());

        callback.preRequest();
        NetManager.getInstance().post(tag,Url_Buy_Prop,paramsMap,callback);
    }

    /**
     * 加入阵营
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param rid 房间id
     * @param campid (选填) 阵营id
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void joinCamp(Context ctx,String tag,Integer rid,Integer campid,NetCallback callback) throws ServiceException
    {
        Map<String,String> paramsMap = new HashMap<>();
        if(rid == null)
            throw new ServiceException(1,ctx.getResources().getString(R.string.msg_param_not_empty,"房间ID"));

        paramsMap.put("rid",rid.toString());

        // campid is optional and the key is left out entirely when it is null.
        if(campid != null)
           paramsMap.put("campid",campid.toString());

        callback.preRequest();
        NetManager.getInstance().post(tag,Url_Join_Camp,paramsMap,callback);
    }

    /**
     * 观众分享
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param rid 房间id
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void share(Context ctx,String tag,Integer rid,NetCallback callback) throws ServiceException
    {
        Map<String,String> paramsMap = new HashMap<>();
        // Only null is rejected. Any Integer value, including zero or a negative one, is sent.
        if(rid == null)
            throw new ServiceException(1,ctx.getResources().getString(R.string.msg_param_not_empty,"房间ID"));

        paramsMap.put("rid",rid.toString());

        callback.preRequest();
        NetManager.getInstance().post(tag,Url_Share,paramsMap,callback);
    }

    /**
     * 直播间列表 支持分页
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param page (选填)  默认为 1
     * @param pageSize (选填)  默认为 40
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void getAllRooms(Context ctx,String tag,Integer page,Integer pageSize,NetCallback callback) throws ServiceException
    {
        Map<String,String> paramsMap = new HashMap<>();

        // Null paging values fall back to page 1 and 40 items per page. Example: both null sends
        // page=1 and pageSize=40.
        if(page != null)
            paramsMap.put("page",page.toString());
        else
            paramsMap.put("page","1");

        if(pageSize != null)
            paramsMap.put("pageSize",pageSize.toString());
        else
            paramsMap.put("pageSize","40");

        // preRequest runs before the post, and runs only once both parameters are in place.
        callback.preRequest();
        NetManager.getInstance().post(tag,Url_Get_All_Rooms,paramsMap,callback);
    }
}
