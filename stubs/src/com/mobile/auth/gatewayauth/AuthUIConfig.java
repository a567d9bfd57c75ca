// Stand-in for the carrier one-tap login SDK (com.mobile.auth.gatewayauth, not served here): only the members
// this app calls. One-tap login is not available here: every token request fails.
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

/**
 * How the one-tap login page looks: each builder setting is kept under its name (setLogBtnText under
 * "logBtnText").
 */
public class AuthUIConfig {

	/**
	 * In this stub each setting is only kept in this map, and nothing reads it back. The SDK's
	 * class is different: it draws its one-tap login page from these settings.
	 */
	private final Map<String, Object> settings;

	private AuthUIConfig(Map<String, Object> settings) {
		this.settings = settings;
	}

	public static class Builder {

		private final Map<String, Object> settings = new HashMap<>();

		private Builder put(String name, Object value) {
			settings.put(name, value);
			return this;
		}

		public Builder setAppPrivacyColor(int first, int second) {
			return put("appPrivacyColor", new int[]{first, second});
		}

		public Builder setAppPrivacyOne(String first, String second) {
			return put("appPrivacyOne", new String[]{first, second});
		}

		public Builder setAppPrivacyTwo(String first, String second) {
			return put("appPrivacyTwo", new String[]{first, second});
		}

		public Builder setAuthPageActIn(String first, String second) {
			return put("authPageActIn", new String[]{first, second});
		}

		public Builder setAuthPageActOut(String first, String second) {
			return put("authPageActOut", new String[]{first, second});
		}

		public Builder setCheckboxHidden(boolean value) {
			return put("checkboxHidden", value);
		}

		public Builder setCheckedImgPath(String value) {
			return put("checkedImgPath", value);
		}

		public Builder setLightColor(boolean value) {
			return put("lightColor", value);
		}

		public Builder setLogBtnBackgroundPath(String value) {
			return put("logBtnBackgroundPath", value);
		}

		public Builder setLogBtnHeight(int value) {
			return put("logBtnHeight", value);
		}

		public Builder setLogBtnMarginLeftAndRight(int value) {
			return put("logBtnMarginLeftAndRight", value);
		}

		public Builder setLogBtnOffsetY(int value) {
			return put("logBtnOffsetY", value);
		}

		public Builder setLogBtnText(String value) {
			return put("logBtnText", value);
		}

		public Builder setLogBtnTextColor(int value) {
			return put("logBtnTextColor", value);
		}

		public Builder setLogBtnTextSize(int value) {
			return put("logBtnTextSize", value);
		}

		public Builder setLogBtnToastHidden(boolean value) {
			return put("logBtnToastHidden", value);
		}

		public Builder setLogoHidden(boolean value) {
			return put("logoHidden", value);
		}

		public Builder setNavColor(int value) {
			return put("navColor", value);
		}

		public Builder setNavText(String value) {
			return put("navText", value);
		}

		public Builder setNumFieldOffsetY(int value) {
			return put("numFieldOffsetY", value);
		}

		public Builder setNumberColor(int value) {
			return put("numberColor", value);
		}

		public Builder setNumberSize(int value) {
			return put("numberSize", value);
		}

		public Builder setPrivacyBefore(String value) {
			return put("privacyBefore", value);
		}

		public Builder setPrivacyMargin(int value) {
			return put("privacyMargin", value);
		}

		public Builder setPrivacyOffsetY_B(int value) {
			return put("privacyOffsetY_B", value);
		}

		public Builder setPrivacyState(boolean value) {
			return put("privacyState", value);
		}

		public Builder setSloganHidden(boolean value) {
			return put("sloganHidden", value);
		}

		public Builder setStatusBarColor(int value) {
			return put("statusBarColor", value);
		}

		public Builder setStatusBarHidden(boolean value) {
			return put("statusBarHidden", value);
		}

		public Builder setSwitchAccHidden(boolean value) {
			return put("switchAccHidden", value);
		}

		public Builder setUncheckedImgPath(String value) {
			return put("uncheckedImgPath", value);
		}

		public Builder setVendorPrivacyPrefix(String value) {
			return put("vendorPrivacyPrefix", value);
		}

		public Builder setVendorPrivacySuffix(String value) {
			return put("vendorPrivacySuffix", value);
		}

		public Builder setWebNavColor(int value) {
			return put("webNavColor", value);
		}

		public Builder setWebNavReturnImgPath(String value) {
			return put("webNavReturnImgPath", value);
		}

		public Builder setWebNavTextColor(int value) {
			return put("webNavTextColor", value);
		}

		public Builder setWebViewStatusBarColor(int value) {
			return put("webViewStatusBarColor", value);
		}

		public AuthUIConfig create() {
			return new AuthUIConfig(new HashMap<>(settings));
		}
	}
}
