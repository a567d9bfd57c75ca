package xtom.frame;

/**
 * Told by OAuthManager.notifyListeners that a new access token is available.
 */
public interface OAuthListener {
	public void onGetOAuthToken();
}
