/*
 * Wraps the Alipay order string taken from a JSON response, exposed through getResult and
 * setResult.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;

/**
 * 支付宝原始数据类
 */
public class AlipayOrderInfo extends BaseRequest {
    private String order_string;

    public AlipayOrderInfo(JSONObject json) {
        if (json != null) {
            try {
                setResult(get(json, "order_string"));
            } catch (JSONException e) {
                // Unlike the other entities here, a parse error is only logged, so a failed parse
                // yields an object whose result is null.
                e.printStackTrace();
                log_e("parse AlipayOrderInfo json error");
            }

        }
    }

    public String getResult() {
        return order_string;
    }

    public void setResult(String result) {
        this.order_string = result;
    }

}
