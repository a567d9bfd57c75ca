// Stand-in for the FlycoTabLayout library (not served here): only the members this app calls.
package com.flyco.tablayout.listener;

/**
 * One tab of a CommonTabLayout: its title and its icons when selected and not (0 for none).
 */
public interface CustomTabEntity {

	String getTabTitle();

	int getTabSelectedIcon();

	int getTabUnselectedIcon();
}
