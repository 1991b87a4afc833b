/*
 * Sends the app's subscription requests: subscribing to and cancelling channels, programs and
 * rooms, plus paged reads of the user's subscribed programs, concerns and records. Each id method
 * rejects a null id with a ServiceException before any network work, puts the id into a one-entry
 * parameter map, calls the callback's preRequest, then hands the map, a fixed endpoint and the
 * caller's tag to NetManager.post. The list methods skip validation and send page and pageSize as
 * decimal strings. Results reach the caller only through the NetCallback, later and
 * asynchronously; the tag lets the caller cancel pending requests through NetManager.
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
 * 订阅Service
 */
public class SubscribeService {

    /**
     * Created on the first getInstance call and shared by every later caller; the class keeps no
     * other mutable state.
     */
    private static SubscribeService instance;

    private SubscribeService() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized SubscribeService getInstance() {
        if (instance == null) {
            instance = new SubscribeService();
        }
        return instance;
    }

    /**
     * Each URL is passed to NetManager.post, which may replace its scheme and host through
     * toServer while keeping the path, for example /subscribe/subscribeChannel.
     */
    final String Url_Subscribe_Channel = "https://api.service.example/subscribe/subscribeChannel";
    final String Url_Cancel_Subscribe_Channel = "https://api.service.example/subscribe/cancelSubscribeChannel";
    final String Url_Subscribe_Program = "https://api.service.example/subscribe/subscribeProgram";
    final String Url_Cancel_Subscribe_Program = "https://api.service.example/subscribe/cancelSubscribeProgram";
    final String Url_Subscribe_Room = "https://api.service.example/subscribe/subscribeRoom";
    final String Url_Cancel_Subscribe_Room = "https://api.service.example/subscribe/cancelSubscribeRoom";
    final String Url_Get_Subscribe_Programs = "https://api.service.example/subscribe/getMySubscribePrograms";
    final String Url_Get_MyConcerns = "https://api.service.example/subscribe/getMyConcerns";
    final String Url_Get_MyRecords = "https://api.service.example/subscribe/getMyRecords";

    /**
     * 订阅频道
     */
    public void subscribeChannel(Context context, String tag, String cid, NetCallback netCallback) throws ServiceException {
        // Only null is rejected: an empty string passes and is posted as an empty cid. The
        // exception carries code 1 and a localized message filled with the field label, and it is
        // thrown before preRequest, so on this path the callback is never called.
        if (cid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "频道ID"));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", cid);

        // preRequest runs on the caller's thread before the request is queued, so anything it
        // shows is in place before a response can be delivered.
        netCallback.preRequest();
        NetManager.getInstance().post(tag, Url_Subscribe_Channel, params, netCallback);
    }

    /**
     * 取消订阅频道
     */
    public void cancelSubscribeChannel(Context context, String tag, String cid, NetCallback netCallback) throws ServiceException {
        // The same null-only check and code 1 failure as subscribeChannel; the cancel endpoint
        // also takes the id under the cid key.
        if (cid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "频道ID"));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", cid);

        netCallback.preRequest();
        NetManager.getInstance().post(tag, Url_Cancel_Subscribe_Channel, params, netCallback);
    }


    /**
     * 订阅节目
     */
    public void subscribeProgram(Context context, String tag, String pid, NetCallback netCallback) throws ServiceException {
        // A null program id fails with code 1 in the same way, before preRequest.
        if (pid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "节目ID"));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", pid);

        netCallback.preRequest();
        NetManager.getInstance().post(tag, Url_Subscribe_Program, params, netCallback);
    }

    /**
     * 取消订阅节目
     */
    public void cancelSubscribeProgram(Context context, String tag, String pid, NetCallback netCallback) throws ServiceException {
        if (pid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "节目ID"));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", pid);

        netCallback.preRequest();
        NetManager.getInstance().post(tag, Url_Cancel_Subscribe_Program, params, netCallback);
    }

    /**
     * 订阅房间
     */
    public void subscribeRoom(Context context, String tag, String rid, NetCallback netCallback) throws ServiceException {
        if (rid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "房间ID"));
        }
        Map<String, String> params = new HashMap<String, String>();
        // The server expects the key roomid rather than rid; the channel and program methods use
        // their parameter names as keys.
        params.put("roomid", rid);

        netCallback.preRequest();
        NetManager.getInstance().post(tag, Url_Subscribe_Room, params, netCallback);
    }

    /**
     * 取消订阅房间
     */
    public void cancelSubscribeRoom(Context context, String tag, String rid, NetCallback netCallback) throws ServiceException {
        // The same check as subscribeRoom, and the id is again sent under roomid.
        if (rid == null) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "房间ID"));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", rid);

        netCallback.preRequest();
        NetManager.getInstance().post(tag, Url_Cancel_Subscribe_Room, params, netCallback);
    }

    /**
     * 我订阅的节目单
     */
    public void getMySubscribePrograms(Context context, String tag, int page, int pageSize, NetCallback netCallback) throws ServiceException {

        // page and pageSize are not checked, so zero or negative values are sent as written; for
        // example page 0 and pageSize 20 post page=0 and pageSize=20. context is unused, and
        // nothing in this method throws despite the throws clause.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));

        netCallback.preRequest();
        NetManager.getInstance().post(tag, Url_Get_Subscribe_Programs, params, netCallback);
    }

    /**
     * 我关注的内容
     */
    public void getMyConcerns(Context context, String tag, int page, int pageSize, NetCallback netCallback) throws ServiceException {

        // Paged the same way as getMySubscribePrograms, with no range check.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));

        netCallback.preRequest();
        NetManager.getInstance().post(tag, Url_Get_MyConcerns, params, netCallback);
    }

    /**
     * 我的记录
     */
    public void getMyRecords(Context context, String tag, int page, int pageSize, NetCallback netCallback) throws ServiceException {

        // Same paging parameters again; only the endpoint differs.
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));

        netCallback.preRequest();
        NetManager.getInstance().post(tag, Url_Get_MyRecords, params, netCallback);
    }
}
