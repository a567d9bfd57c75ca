/*
 * Keeps a single process-wide OAuth token, cached in memory and mirrored to preferences through
 * PreferenceUtil under fixed keys, and lets listeners be called when a token becomes available.
 * loadToken fills the cache from preferences on first use, and every getter calls it first, so
 * values survive a restart. saveToken writes both the cache and preferences, while clearToken
 * blanks the stored values and drops the cache. A static lock guards the listener list, the
 * refreshing and busy flags, and the token-state check.
 */
package xtom.frame;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import xtom.frame.util.PreferenceUtil;

public class OAuthManager extends BaseRequest {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private	static OAuthManager instance = null;
	/**
	 * Cached token; null means nothing has been loaded yet or no usable token is stored.
	 */
	private OAuthToken token;
	
	private ArrayList<OAuthListener> listeners;
	private	static Object lock = new Object();
	
	private boolean	refreshing = false;
	private boolean	busy = false;
	/**
	 * Time of the last accepted change to refreshing, used by setRefreshing to throttle repeated
	 * true values.
	 */
	private long lastTime;

	private OAuthManager() {
		
	}
	
	public static OAuthManager getInstance() {
		if (instance == null)
			instance = new OAuthManager();
		return instance;
	}
	
	public void addListener(OAuthListener listener) {
		synchronized (lock) {
			if (listeners == null) {
				listeners = new ArrayList<OAuthListener>();
			}
			listeners.add(listener);
		}
	}

	public void removeListener(OAuthListener listener) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0) {
				return;
			}
			
			// Matches by identity and removes only the first match, so a listener added twice
			// stays registered once.
			boolean	find = false;
			int index = 0;
			for (OAuthListener item : listeners) {
				if (item == listener) {
					find = true;
					break;
				}
				index++;
			}

			if (find) {
				listeners.remove(index);
			}
		}
	}
	
	/**
	 * Calls every registered listener in the order they were added, while holding the lock; a
	 * callback must not add or remove listeners, because the list is being iterated.
	 */
	public void notifyListeners(OAuthListener listener) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0) return;
			
			for (OAuthListener item : listeners) {
				item.onGetOAuthToken();
			}
		}
	}
	
	/**
	 * A false value always takes effect and stamps lastTime. A true value is dropped within 1000
	 * ms of the last change: cleared at t=5000, a true at t=5600 is ignored, but a true at t=6000
	 * is accepted.
	 */
	public void setRefreshing(boolean value) {
		synchronized (lock) {
			if (value == false) {
				lastTime = System.currentTimeMillis();
	        	refreshing = value;
	        	return;
			}
			
			if (System.currentTimeMillis() - lastTime < 1000) {
				return;
			}
			lastTime = System.currentTimeMillis();

			refreshing = value;
		}
	}

	public boolean isBusy() {
		synchronized (lock) {
			return busy;
		}
	}
	public void setBusy(boolean busy) {
		synchronized (lock) {
			this.busy = busy;
		}
	}

	//0：过期，1：即将过期，2：没过期
	public int getTokenState(Context context) {
		synchronized (lock) {
			loadToken(context);
			if (token == null) {
				return 0;
			}
			
	        long currentTime = System.currentTimeMillis();
	        // With expires_time 1000 and expires_refresh_time 2000: now=900 gives 2, now=1500
	        // gives 1, and now=2500 gives 0.
	        if (currentTime > token.getExpiresRefreshTime()) {
	        	return 0;
	        }
	        if (currentTime > token.getExpiresTime()) {
	        	return 1;
	        }
	        
			return 2;
		}
	}

	/**
	 * Reads preferences only while the cache is empty. Both the access token and the refresh token
	 * must be non-empty, but the uid may be empty; after clearToken the stored strings are empty,
	 * so the cache stays null.
	 */
	public OAuthToken loadToken(Context context) {
		if (token == null) {
			String access_uid = PreferenceUtil.getString2(context, "access_uid");
			String access_token = PreferenceUtil.getString2(context, "access_token");
			String refresh_token = PreferenceUtil.getString2(context, "refresh_token");
			long expires_time = PreferenceUtil.getLong2(context, "expires_time");
			long expires_refresh_time = PreferenceUtil.getLong2(context, "expires_refresh_time");
			if (!(TextUtils.isEmpty(access_token) || TextUtils.isEmpty(refresh_token))) {
				token = new OAuthToken(access_uid, access_token, refresh_token, expires_time, expires_refresh_time);
			}
		}
		return token;
	}

	public void saveToken(Context context, OAuthToken oauth) {
		// Passing null clears only the cache; preferences keep the old values, so the next
		// loadToken restores the stored token.
		token = oauth;
		if (oauth != null) {
			PreferenceUtil.putString2(context, "access_uid", oauth.getUid());
			PreferenceUtil.putString2(context, "access_token", oauth.getAccessToken());
			PreferenceUtil.putString2(context, "refresh_token", oauth.getRefreshToken());
			PreferenceUtil.putLong2(context, "expires_time", oauth.getExpiresTime());
			PreferenceUtil.putLong2(context, "expires_refresh_time", oauth.getExpiresRefreshTime());
		}
	}

	/**
	 * Returns null when no usable token is cached or stored.
	 */
	public String getAccessToken(Context context) {
		loadToken(context);
		String ret = null;
		if (token != null) {
			ret = token.getAccessToken();
		}
		return ret;
	}

	public String getRefreshToken(Context context) {
		loadToken(context);
		String ret = null;
		if (token != null) {
			ret = token.getRefreshToken();
		}
		return ret;
	}

	public String getUid(Context context) {
		loadToken(context);
		String ret = null;
		if (token != null) {
			ret = token.getUid();
		}
		return ret;
	}
	
	/**
	 * Empty strings and zero times are written so that the non-empty check in loadToken fails from
	 * then on.
	 */
	public void clearToken(Context context) {
		PreferenceUtil.putString2(context, "access_uid", "");
		PreferenceUtil.putString2(context, "access_token", "");
		PreferenceUtil.putString2(context, "refresh_token", "");
		PreferenceUtil.putLong2(context, "expires_time", 0);
		PreferenceUtil.putLong2(context, "expires_refresh_time", 0);
		token = null;
	}
	
}
