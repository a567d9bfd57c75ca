// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth, not served here): only the members
// this app calls. One-tap login is not available here: every token request fails.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-tap login by the SIM's number. The carrier service is not available here: a token request is
 * answered with onTokenFailed, code "600011", and no login page is shown.
 */
public class PhoneNumberAuthHelper {

	private static final String CODE_NOT_AVAILABLE = "600011";

	private TokenResultListener authListener;
	private AuthUIControlClickListener uiClickListener;
	private AuthUIConfig authUIConfig;
	private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();

	private PhoneNumberAuthHelper(TokenResultListener listener) {
		this.authListener = listener;
	}

	public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
		return new PhoneNumberAuthHelper(listener);
	}

	public void setAuthListener(TokenResultListener listener) {
		this.authListener = listener;
	}

	public void setUIClickListener(AuthUIControlClickListener listener) {
		this.uiClickListener = listener;
	}

	public void setAuthUIConfig(AuthUIConfig config) {
		this.authUIConfig = config;
	}

	public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
		xmlConfigs.add(config);
	}

	public void removeAuthRegisterXmlConfig() {
		xmlConfigs.clear();
	}

	/** Asks for a login token; here always answered with onTokenFailed on the main thread. */
	public void getLoginToken(Context context, int timeout) {
		final TokenResultListener listener = authListener;
		if (listener == null) {
			return;
		}
		final String ret;
		try {
			ret = new JSONObject().put("code", CODE_NOT_AVAILABLE).put("msg", "one-tap login is not available").toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onTokenFailed(ret);
			}
		});
	}

	/** Closes the login page (none is ever open here). */
	public void quitLoginPage() {
	}
}
