/*
 * Singleton that tracks whether the token counts as expired, whether a refresh is pending, and
 * which listeners to call with the result. checkExpired marks the token expired once more than
 * twenty minutes have passed since the time given to setLastTime. setExpired throttles true values
 * within 1000 ms of the last change. A static lock guards the flags and the listener list.
 */
package xtom.frame;

import java.util.ArrayList;

public class TokenRefresher extends BaseRequest {
	private	static TokenRefresher instance = null;
	
	private ArrayList<TokenListener> listeners;
	private	static Object lock = new Object();
	
	private boolean	expired = false;//Token是否过期
	private boolean	pending = false;
	private long lastTime;
	/**
	 * Time of the last accepted change to expired; lastTime, by contrast, is supplied by callers
	 * through setLastTime.
	 */
	private long lastRefreshTime;

	private TokenRefresher() {
		
	}
	
	public static TokenRefresher getInstance() {
		if (instance == null)
			instance = new TokenRefresher();
		return instance;
	}
	
	public void addListener(TokenListener listener) {
		synchronized (lock) {
			if (listeners == null) {
				listeners = new ArrayList<TokenListener>();
			}
			listeners.add(listener);
		}
	}

	public void removeListener(TokenListener listener) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0) {
				return;
			}
			
			boolean	find = false;
			int index = 0;
			for (TokenListener item : listeners) {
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
	 * Every listener receives the same success value, in the order they were added.
	 */
	public void notifyListeners(boolean success) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0) return;
			
			for (TokenListener item : listeners) {
				item.onGetToken(success);
			}
		}
	}
	
	public boolean isExpired() {
		synchronized (lock) {
			return expired;
		}
	}
	/**
	 * Clearing always takes effect. Setting true within 1000 ms of the last change is ignored:
	 * cleared at t=3000, a true at t=3500 is lost.
	 */
	public void setExpired(boolean bl) {
		synchronized (lock) {
			if (bl == false) {
				lastRefreshTime = System.currentTimeMillis();
	        	expired = bl;
	        	return;
			}
			
			if (System.currentTimeMillis() - lastRefreshTime < 1000) {
				return;
			}
			lastRefreshTime = System.currentTimeMillis();

			expired = bl;
		}
	}

	public boolean isPending() {
		synchronized (lock) {
			return pending;
		}
	}
	public void setPending(boolean pending) {
		synchronized (lock) {
			this.pending = pending;
		}
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	/**
	 * lastTime starts at 0, so until setLastTime is called this marks the token expired at once.
	 */
	public void checkExpired() {
		synchronized (lock) {
	        long currentTime = System.currentTimeMillis();
	        if (currentTime - lastTime > 20 * 60 * 1000) {//超过20分钟
	        	expired = true;
	        }
		}
	}
	
}
