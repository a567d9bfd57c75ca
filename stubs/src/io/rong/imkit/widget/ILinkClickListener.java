// Stand-in for the IM SDK (io.rong.*, not served here), in-process: only the members this app calls.
package io.rong.imkit.widget;

public interface ILinkClickListener {
	/** true when the click was handled. */
	boolean onLinkClick(String link);
}
