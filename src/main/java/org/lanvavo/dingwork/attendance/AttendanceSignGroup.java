/*
 * A caption with a list of AttendanceSignStatisticsEntity under it. Only the list can be replaced
 * after the object is made.
 */
package org.lanvavo.dingwork.attendance;
import java.util.List;


public class AttendanceSignGroup {
	private List<AttendanceSignStatisticsEntity> all;
	private String caption;

	public AttendanceSignGroup() {
	}

	public List<AttendanceSignStatisticsEntity> getAll() {
		return all;
	}

	public String getCaption() {
		return caption;
	}

	public void setAll(List<AttendanceSignStatisticsEntity> all) {
		this.all = all;
	}

}
