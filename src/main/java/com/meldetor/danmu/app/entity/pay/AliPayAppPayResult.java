package com.meldetor.danmu.app.entity.pay;

import java.util.Map;

/**
 * The result map of the Alipay SDK's PayTask.payV2; resultStatus "9000" means paid.
 */
public class AliPayAppPayResult {
    private String resultStatus;
    private String result;

    public AliPayAppPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
