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
 * @function 支付相关接口
 */
public class PayService {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static PayService instance;

    private final String Url_Get_Pay_Items = "https://app.service.example/pay/getPayItems";

    private final String Url_Pay  =  "https://app.service.example/pay/pay";

    private PayService()
    {

    }

    public static PayService getInstance()
    {
        synchronized (PayService.class)
        {
            if(instance == null)
            {
                instance = new PayService();
            }
            return instance;
        }
    }

    /**
     * 获取充值项
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void getPayItems(Context ctx,String tag, NetCallback callback) throws ServiceException
    {
        // No parameters are needed, so an empty map is posted.
        HashMap<String,String> params = new HashMap<>();

        callback.preRequest();
        NetManager.getInstance().post(tag,Url_Get_Pay_Items,params,callback);

    }

    /**
     * 支付
     * @param ctx 调用context:Activity or Fragment or Adapter
     * @param tag 请求tag
     * @param itemId 充值项id
     * @param payType 支付类型，只能为1或2
     * @param callback 请求回调接口
     * @throws ServiceException 内部处理异常
     */
    public void pay(Context ctx,String tag,String itemId,Integer payType,NetCallback callback) throws ServiceException
    {
        if(StringUtil.isEmpty(itemId))
            throw new ServiceException(1,ctx.getResources().getString(R.string.msg_param_not_empty,"支付项"));

        // The null check must come first, because comparing a null Integer with an int literal
        // unboxes it and throws. Any value other than 1 or 2 fails with code 2, which keeps it
        // apart from code 1 for an empty item id.
        if(payType==null || (payType!=1 && payType!=2))
            throw  new ServiceException(2,ctx.getResources().getString(R.string.msg_param_is_error,"支付类型"));

        Map<String,String> params = new HashMap<>();
        // Key names follow the server exactly: lowercase "itemid" next to camelCase "payType".
        params.put("itemid",itemId);
        params.put("payType",String.valueOf(payType));


        callback.preRequest();
        NetManager.getInstance().post(tag,Url_Pay,params,callback);

    }
}
