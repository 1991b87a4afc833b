/*
 * Keeps one shared OSS client built from temporary credentials fetched through the account
 * service. The constructor asks for a token, and later getInstance calls ask again while no client
 * exists. The success callback turns the response's obj into a token bean and builds the client
 * from its key id, secret and security token. Separately, getResPath turns an object key into a
 * resource path.
 */
package com.meldetor.danmu.app.net;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.meldetor.danmu.app.DanmuApp;
import com.meldetor.danmu.app.entity.AliOssTokenBean;
import com.meldetor.danmu.app.net.base.DefaultNetCallback;
import com.meldetor.danmu.app.net.base.NetManager;
import com.meldetor.danmu.app.net.exception.ServiceException;

/**
 * @function OSS阿里云服务
 */
public class OSSClientService {

    private static OSSClientService instance;

    /**
     * Static client that is set only after a successful token response. It stays null until then,
     * so callers of getOss must handle null; while it is null, getInstance asks for a token again.
     */
    private static OSS oss;

    /**
     * Passed as the request tag for the token call.
     */
    private final String TAG = OSSClientService.class.getSimpleName();

    /**
     * Query suffix asking for an image resized to a fixed 100 by 100.
     */
    public static final String ossParamH100W100 = "?x-oss-process=image/resize,m_fixed,h_100,w_100";

    private OSSClientService()
    {
        createAliOssToken();
    }

    public OSS getOss() {
        return oss;
    }

    public static OSSClientService getInstance()
    {
        synchronized (OSSClientService.class)
        {
            // The first call builds the instance, whose constructor already requests a token; each
            // later call made while oss is null starts another request.
            if(instance == null)
                instance = new OSSClientService();
            else if(oss == null)
                instance.createAliOssToken();
            return instance;
        }
    }

    private void createAliOssToken()
    {
        try {
            AccountService.getInstance().createAliOssToken(DanmuApp.getInstance().getApplicationContext(),TAG,
                    new DefaultNetCallback(DanmuApp.getInstance().getApplicationContext()){
                @Override
                public void successCallback(int code,String msg, JSONObject obj) {
                    super.successCallback(code,msg,obj);

                    // Only a success code with an "obj" key builds a client; any other response
                    // leaves oss unchanged.
                    if(code == NetManager.Code_Success && obj.containsKey("obj"))
                    {
                        JSONObject object = obj.getJSONObject("obj");
                        // An "obj" key holding null returns without building a client.
                        if(object == null) return;
                        AliOssTokenBean bean = object.toJavaObject(AliOssTokenBean.class);
                        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(bean.getAccessKeyId(),bean.getAccessKeySecret(),bean.getSecurityToken());
                        // Each successful token response replaces any earlier client.
                        oss = new OSSClient(DanmuApp.getInstance().getApplicationContext(),NetManager.toServer("https://oss-cn-beijing.aliyuncs.com"),credentialProvider);
                    }
                }

                @Override
                public void fail() {
                    super.fail();
                }

                @Override
                public void preRequest() {
                    super.preRequest();
                }
            });
        } catch (ServiceException e) {
            // A ServiceException from the token request is only printed, and oss stays null until
            // the next getInstance.
            e.printStackTrace();
        }
    }

    public static String getResPath(String key)
    {
        return NetManager.toServer("http://assets.service.example/" + key);
    }
}
