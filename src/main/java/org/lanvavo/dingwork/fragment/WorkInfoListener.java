package org.lanvavo.dingwork.fragment;

/**
 * Implemented by the activity hosting a WorkInfoSetFragment.
 */
public interface WorkInfoListener {
	/** The settings screen is being left (back or save); its values can be read now. */
	void onWorkInfoFinish();

	void onSettingChanged(boolean changed);
}
