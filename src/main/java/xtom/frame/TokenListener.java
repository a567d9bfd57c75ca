/*
 * Callback that is told whether a token fetch succeeded.
 */
package xtom.frame;

public interface TokenListener {
	public void onGetToken(boolean success);
}
