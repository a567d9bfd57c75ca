/*
 * Wraps the map returned by the Alipay pay call and picks out resultStatus, result and memo as
 * strings.
 */
package org.lanvavo.dingwork.alipay;

import java.util.Map;

/**
 * 支付宝支付结果：SDK 返回的 Map 里的 resultStatus（"9000" 为支付成功）、result、memo
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            // A null map leaves all three fields null, and toString then prints null inside each
            // pair of braces.
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
