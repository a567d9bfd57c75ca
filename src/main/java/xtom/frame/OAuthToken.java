package xtom.frame;

/**
 * An OAuth access token with its refresh token and the two expiry times (milliseconds since the
 * epoch): after expiresTime the access token is about to lapse, after expiresRefreshTime it can
 * no longer be refreshed.
 */
public class OAuthToken {
	private String uid;
	private String accessToken;
	private String refreshToken;
	private long expiresTime;
	private long expiresRefreshTime;

	public OAuthToken(String uid, String accessToken, String refreshToken, long expiresTime,
			long expiresRefreshTime) {
		this.uid = uid;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresTime = expiresTime;
		this.expiresRefreshTime = expiresRefreshTime;
	}

	public String getUid() {
		return uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public long getExpiresRefreshTime() {
		return expiresRefreshTime;
	}
}
