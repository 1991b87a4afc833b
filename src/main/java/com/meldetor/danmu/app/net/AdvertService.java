/*
 * Sends advert lookups to the server through the shared NetManager, using one lazily created
 * instance of this class. query checks its arguments in order and throws ServiceException with
 * code 1 or 2 before anything is sent. Only after both checks pass does it call preRequest on the
 * callback and post the form map, so a rejected call never starts the callback's request cycle.
 */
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
 * 广告
 */
public class AdvertService {

    /**广告位置KEY*/
    public enum AdvertKey{
        KEY_NOKNOWE(0),
        theme(1),
        channel(2),
        recommend(3),
        all(4),
        floor(5);

        private int value = 0;
        private AdvertKey(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }


    private static AdvertService instance = null;
    final String Url_Query = "https://api.sample.example/advert/query";

    private AdvertService() {
    }

    /**
     * synchronized, so two threads making the first call still end up sharing one instance.
     */
    public static synchronized AdvertService getInstance() {
        if(instance == null){
            instance = new AdvertService();
        }
        return instance;
    }

    /**
     * 查询广告
     */
    public void query(Context context, String tag, AdvertKey advertKey,
                      String dataId, NetCallback requestListener) throws ServiceException {
        // Both null and KEY_NOKNOWE (value 0) are rejected, so only the keys numbered 1 to 5 reach
        // the server.
        if (advertKey == null || advertKey == AdvertKey.KEY_NOKNOWE) {
            throw new ServiceException(1, context.getResources().getString(R.string.msg_param_format_is_error, "广告位ID"));
        } else if (StringUtil.isEmpty(dataId)) {
            throw new ServiceException(2, context.getResources().getString(R.string.msg_param_is_empty, "数据ID"));
        }

        Map<String, String> data = new HashMap<String, String>();
        // An enum's toString gives the constant's name, so AdvertKey.floor is sent as "floor", not
        // as its getValue() of 5.
        data.put("akey", advertKey.toString());
        data.put("dataid", dataId);
        requestListener.preRequest();
        NetManager.getInstance().post(tag, Url_Query, data, requestListener);
    }
}
