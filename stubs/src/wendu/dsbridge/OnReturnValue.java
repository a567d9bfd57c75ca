// Stand-in for the DSBridge library (not served here): only the members this app calls.
package wendu.dsbridge;

/**
 * Receives what a JavaScript handler called from native code returned (null when it returned nothing).
 */
public interface OnReturnValue {

	void onValue(String retValue);
}
