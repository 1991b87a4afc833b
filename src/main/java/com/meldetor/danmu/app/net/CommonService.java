/*
 * Holds the app's fixed web addresses and one server call. upgradeVersion posts an empty form to
 * the version address through NetManager after calling preRequest. It has no argument checks, so
 * it declares no ServiceException. The getters only return page addresses for the recharge and
 * register agreements, recharge help, privacy policy and contact pages.
 */
package com.meldetor.danmu.app.net;

import android.content.Context;

import com.meldetor.danmu.app.net.base.NetCallback;
import com.meldetor.danmu.app.net.base.NetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用接口
 */
public class CommonService{
	private static CommonService instance = null;

	private final String Url_Get_AndroidLastVersion = "https://api.sample.example/tool/getAndroidLastVersion";

	private final String rechargeAgreementUrl = "http://static.sample.example/agreement/recharge_agreement.html";

	private final String registerAgreementUrl = "http://static.sample.example/agreement/register_agreement.html";
	private final String rechargeHelpUrl  = "http://static.sample.example/recharge_help.html";

	private final String privacyPolicyUrl = "http://static.sample.example/privacy_policy.html";

	private final String contactMeUrl = "http://static.sample.example/contact_me.html";



	private CommonService() {
	}

	/**
	 * The instance is created lazily inside a synchronized block, so concurrent first calls end up
	 * with one shared instance.
	 */
	public static CommonService getInstance() {
		synchronized (ChannelService.class) {
			if (instance == null) {
				instance = new CommonService();
			}
		}
		return instance;
	}

    /*
    获取最新版本软件
     */

	public void upgradeVersion(Context context, String tag,
							   NetCallback requestListener) {
		// Empty map: the version lookup sends no parameters.
		Map<String, String> data = new HashMap<String, String>();
		requestListener.preRequest();
		NetManager.getInstance().post(tag, Url_Get_AndroidLastVersion, data, requestListener);
	}

    public String getContactMeUrl() {
        return contactMeUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getRechargeAgreementUrl() {
        return rechargeAgreementUrl;
    }

    public String getRechargeHelpUrl() {
        return rechargeHelpUrl;
    }

    public String getRegisterAgreementUrl() {
        return registerAgreementUrl;
    }
}
