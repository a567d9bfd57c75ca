// Stand-in for the DSBridge library (not served here): only the members this app calls.
package wendu.dsbridge;

/**
 * Answers one JavaScript call to an asynchronous native method: complete sends the result to the page's
 * callback and ends the call; setProgressData sends a value and keeps the call open.
 */
public interface CompletionHandler {

	void complete(String retValue);

	void complete();

	void setProgressData(String value);
}
