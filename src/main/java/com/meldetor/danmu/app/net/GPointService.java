package com.meldetor.danmu.app.net;

import android.content.Context;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.net.base.NetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;
import com.meldetor.danmu.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 弹幕服务
 */
public class GPointService {

    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static GPointService instance;

    /**
     * Endpoints for the hot-point actions. Every method below posts to one of these through
     * NetManager.
     */
    final  String  Url_QueryGPoints             =  "https://app.service.example/gpoint/queryGPoints";
    final  String  Url_QueryGPointComments      =  "https://app.service.example/gpoint/queryGPointComments";
    final  String  Url_Comment                  =  "https://app.service.example/gpoint/comment";
    final  String  Url_Like                     =  "https://app.service.example/gpoint/like";
    final  String  Url_CancelLike               =  "https://app.service.example/gpoint/cancelLike";
    final  String  Url_Dislike                  =  "https://app.service.example/gpoint/dislike";
    final  String  Url_CancelDislike            =  "https://app.service.example/gpoint/cancelDislike";
    final  String  Url_Report                   =  "https://app.service.example/gpoint/report";
    final  String  Url_Retweet                  =  "https://app.service.example/gpoint/retweet";

    private GPointService()
    {

    }

    /**
     * Creation happens under a lock on the class, so concurrent first calls still build only one
     * instance.
     */
    public static synchronized GPointService getInstance()
    {
        synchronized (GPointService.class)
        {
            if(instance==null)
            {
                instance = new GPointService();
            }
            return instance;
        }
    }

    /**
     * 获取娱乐圈热点列表服务
     * @param context 调用context:Activity or Fragment or Adapter
     * @param requestTag 请求tag
     * @param page 分页时的第几页，传空默认为1
     * @param pageSize 分页时每页的数据数量,传空默认为40条
     * @param netCallback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void queryGPoints(Context context,String requestTag,Integer page,Integer pageSize, NetCallback netCallback) throws ServiceException
    {
        // Missing paging values are filled in rather than left out, so the server always gets both
        // keys. Example: page null, pageSize 20 sends page=1 and pageSize=20. Zero or negative
        // values are not checked and are sent as given.
        Map<String,String> paramMap = new HashMap<>();

        if(page!=null)
            paramMap.put("page",page.toString());
        else
            paramMap.put("page","1");

        if(pageSize!=null)
            paramMap.put("pageSize",pageSize.toString());
        else
            paramMap.put("pageSize","40");

        // preRequest always runs before the post is handed to NetManager. If validation fails
        // earlier, the callback is never touched.
        netCallback.preRequest();
        NetManager.getInstance().post(requestTag,Url_QueryGPoints,paramMap,netCallback);
    }

    /**
     * 获取某条娱乐圈的评论
     * @param context 调用context:Activity or Fragment or Adapter
     * @param requestTag 请求tag
     * @param gpid 娱乐圈id
     * @param page 分页页数，默认为1
     * @param pageSize 分页大小,默认为40
     * @param netCallback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void queryGPointComments(Context context,String requestTag,String gpid,Integer page,Integer pageSize, NetCallback netCallback) throws ServiceException
    {
        // An empty or null id throws ServiceException with code 1 before any callback method runs,
        // and no request is made.
        if(StringUtil.isEmpty(gpid))
        {
            throw new ServiceException(1,context.getResources().getString(R.string.msg_param_is_empty,"评论id"));
        }

        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("gpid",gpid);

        if(page!=null)
            paramMap.put("page",page.toString());
        else
            paramMap.put("page","1");

        if(pageSize!=null)
            paramMap.put("pageSize",pageSize.toString());
        else
            paramMap.put("pageSize","40");

        netCallback.preRequest();
        NetManager.getInstance().post(requestTag,Url_QueryGPointComments,paramMap,netCallback);

    }

    /**
     * 评论热点
     * @param context 调用context:Activity or Fragment or Adapter
     * @param requestTag 请求tag
     * @param commid 评论id
     * @param content 评论内容
     * @param targetUid 目标用户id
     * @param netCallback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void comment(Context context,String requestTag,String commid,String content,String targetUid,NetCallback netCallback) throws ServiceException
    {
        // Checks run in order: the id first, then the content. Only the first failure is reported.
        if(StringUtil.isEmpty(commid))
        {
            throw new ServiceException(1,context.getResources().getString(R.string.msg_param_not_empty,"评论id"));
        }

        if(StringUtil.isEmpty(content))
        {
            throw new ServiceException(1,context.getResources().getString(R.string.msg_param_not_empty,"评论内容"));
        }

        Map<String,String> paramMap = new HashMap<>();
        // The commid argument is sent under the key "gpid", the same key the other hot-point calls
        // use.
        paramMap.put("gpid",commid);
        paramMap.put("content",content);
        // targetUid is optional. When it is null the key is left out, but an empty string is still
        // sent.
        if(targetUid!=null)
            paramMap.put("targetUid",targetUid);

        netCallback.preRequest();
        NetManager.getInstance().post(requestTag,Url_Comment,paramMap,netCallback);
    }


    /**
     * 点赞
     * @param context 调用context:Activity or Fragment or Adapter
     * @param requestTag 请求tag
     * @param gpid 娱乐圈id
     * @param netCallback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void like(Context context,String requestTag,String gpid,NetCallback netCallback) throws ServiceException
    {
        if(StringUtil.isEmpty(gpid))
        {
            throw new ServiceException(1,context.getResources().getString(R.string.msg_param_not_empty,"评论id"));
        }

        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("gpid",gpid);

        netCallback.preRequest();
        NetManager.getInstance().post(requestTag,Url_Like,paramMap,netCallback);
    }

    /**
     * 取消点赞
     * @param context 调用context:Activity or Fragment or Adapter
     * @param requestTag 请求tag
     * @param gpid 娱乐圈id
     * @param netCallback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void cancelLike(Context context,String requestTag,String gpid,NetCallback netCallback) throws ServiceException
    {
        if(StringUtil.isEmpty(gpid))
        {
            throw new ServiceException(1,context.getResources().getString(R.string.msg_param_not_empty,"评论id"));
        }

        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("gpid",gpid);

        netCallback.preRequest();
        NetManager.getInstance().post(requestTag,Url_CancelLike,paramMap,netCallback);
    }

    /**
     * 点踩
     * @param context 调用context:Activity or Fragment or Adapter
     * @param requestTag 请求tag
     * @param gpid 娱乐圈id
     * @param netCallback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void dislike(Context context,String requestTag,String gpid,NetCallback netCallback) throws ServiceException
    {
        if(StringUtil.isEmpty(gpid))
        {
            throw new ServiceException(1,context.getResources().getString(R.string.msg_param_not_empty,"评论id"));
        }

        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("gpid",gpid);

        netCallback.preRequest();
        NetManager.getInstance().post(requestTag,Url_Dislike,paramMap,netCallback);
    }

    /**
     * 取消点踩
     * @param context 调用context:Activity or Fragment or Adapter
     * @param requestTag 请求tag
     * @param id 娱乐圈id
     * @param netCallback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void cancelDislike(Context context,String requestTag,String id,NetCallback netCallback) throws ServiceException
    {
        if(StringUtil.isEmpty(id))
        {
            throw new ServiceException(1,context.getResources().getString(R.string.msg_param_not_empty,"id"));
        }

        Map<String,String> paramMap = new HashMap<>();
        // The argument is named id here but travels under the key "gpid".
        paramMap.put("gpid",id);

        netCallback.preRequest();
        NetManager.getInstance().post(requestTag,Url_CancelDislike,paramMap,netCallback);
    }

    /**
     * 举报
     * @param context 调用context:Activity or Fragment or Adapter
     * @param requestTag 请求tag
     * @param id 评论里的内容id
     * @param netCallback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void report(Context context,String requestTag,String id,NetCallback netCallback) throws ServiceException
    {
        if(StringUtil.isEmpty(id))
        {
            throw new ServiceException(1,context.getResources().getString(R.string.msg_param_not_empty,"id"));
        }

        Map<String,String> paramMap = new HashMap<>();
        // The report id is sent under the key "commid", not "gpid".
        paramMap.put("commid",id);

        netCallback.preRequest();
        NetManager.getInstance().post(requestTag,Url_Report,paramMap,netCallback);
    }

    /**
     * 转发
     * @param context 调用context:Activity or Fragment or Adapter
     * @param requestTag 请求tag
     * @param gpid 娱乐圈id
     * @param netCallback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void retweet(Context context,String requestTag,String gpid,NetCallback netCallback) throws ServiceException
    {
        if(StringUtil.isEmpty(gpid))
        {
            throw new ServiceException(1,context.getResources().getString(R.string.msg_param_not_empty,"评论id"));
        }
        Map<String,String> paramMap = new HashMap<>();
        // The retweet id is sent under the key "gid".
        paramMap.put("gid",gpid);

        netCallback.preRequest();
        NetManager.getInstance().post(requestTag,Url_Retweet,paramMap,netCallback);
    }
}
