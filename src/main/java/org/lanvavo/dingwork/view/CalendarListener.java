package org.lanvavo.dingwork.view;

import java.util.Calendar;

/**
 * Receives the day and time picked in a CalendarPopup.
 */
public interface CalendarListener {
	void OnSelected(Calendar calendar);
}
