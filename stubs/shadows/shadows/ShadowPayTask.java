// Stand-in for Alipay's pay task (the pay app/page, which can't be had here): a pay stand-in answers
// unpaid, with Alipay's "payment failed" result status.
package shadows;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(PayTask.class)
public class ShadowPayTask {
	@Implementation
	protected void __constructor__(Activity activity) {
	}

	@Implementation
	protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "");
		return result;
	}

	@Implementation
	protected String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={4000};memo={};result={}";
	}
}
