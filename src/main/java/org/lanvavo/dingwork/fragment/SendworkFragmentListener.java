package org.lanvavo.dingwork.fragment;

/**
 * Implemented by the activity hosting a SendworkFragment.
 */
public interface SendworkFragmentListener {
	/** Opens the work's settings (executors, reminders, times). */
	void showWorkInfoSet();

	/** Publishes the work written in the fragment. */
	void submitWork();

	/** Takes back the settings edited on the settings screen. */
	void saveWorkInfo();
}
