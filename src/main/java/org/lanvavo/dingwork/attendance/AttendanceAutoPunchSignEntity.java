package org.lanvavo.dingwork.attendance;

import java.util.List;

/**
 * An attendance task that may be punched automatically: its rules and, under each rule, the
 * places (Wi-Fi access points) where the punch counts.
 */
public class AttendanceAutoPunchSignEntity {
	private List<RuleInfo> list;
	private String caption;
	private String task_id;
	private String schedule_id;

	public List<RuleInfo> getList() {
		return list;
	}

	public String getCaption() {
		return caption;
	}

	public String getTask_id() {
		return task_id;
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public static class RuleInfo {
		private List<SignLocation> location;

		public List<SignLocation> getLocation() {
			return location;
		}

		public static class SignLocation {
			private String mac;

			public String getMac() {
				return mac;
			}
		}
	}
}
