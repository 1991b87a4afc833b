// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), written for this app. The real SDK
// (alipaysdk-android 15.8.12) reaches out to mobilegw.alipay.com when no Alipay app is installed;
// there is no payment service here, so payV2 answers at once, without network: not paid
// (resultStatus "4000", result "", memo "未支付：没有支付宝支付服务").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "未支付：没有支付宝支付服务");
        return result;
    }
}
