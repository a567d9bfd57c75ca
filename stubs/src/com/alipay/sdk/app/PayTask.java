// Stand-in for the Alipay SDK's pay task (com.alipay.sdk:alipaysdk-android: both versions served here,
// 15.8.12 and 15.8.40, fail Robolectric's instrumentation, and the Alipay app or page that takes the
// payment can't be had): only the members this app calls. A pay stand-in: no order is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order through Alipay. Here the payment never goes through: every order ends with Alipay's
 * "payment failed" status (4000), the result fields the app reads being resultStatus, result and memo.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Blocks until Alipay answers, as the SDK does; here it answers at once that the order is unpaid. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "支付未完成");
		return result;
	}
}
