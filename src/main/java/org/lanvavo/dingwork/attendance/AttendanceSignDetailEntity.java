/*
 * Holds one day's punch details for a schedule, with server and work times, schedule caption and
 * flags, nickname, participant status, punch count and a list of PunchLogs. Each PunchLogs entry
 * holds one required punch, its texts and next-step fields, plus one
 * AttendanceSignDetailPunchEntity and a list of AttendanceSignDetailLocationEntity. Nothing here
 * parses or checks values; every member is a plain field with a getter and setter, so unset
 * strings and lists read as null and unset ints read as 0.
 */
package org.lanvavo.dingwork.attendance;

import java.util.List;

/**
 * 打卡详情
 */
public class AttendanceSignDetailEntity {

	private String server_time;
	private String work_time;

	/**
	 * The schedule deleted and enabled flags are kept as strings, not booleans, so callers must
	 * compare their text.
	 */
	private String schedule_caption;
	private String schedule_deleted;
	private String schedule_enabled;

	private String nickname;
	private String schedule_id;
	/**
	 * These ints read as 0 when never set, which can't be told apart from a real 0.
	 */
	private int participant_status;
	private int punch_count;
	/**
	 * Null until setList is called, so callers must check it before looping.
	 */
	private List<PunchLogs> list;

	public String getServer_time() {
		return server_time;
	}

	public void setServer_time(String server_time) {
		this.server_time = server_time;
	}

	public String getWork_time() {
		return work_time;
	}

	public void setWork_time(String work_time) {
		this.work_time = work_time;
	}

	public String getSchedule_caption() {
		return schedule_caption;
	}

	public void setSchedule_caption(String schedule_caption) {
		this.schedule_caption = schedule_caption;
	}

	public String getSchedule_deleted() {
		return schedule_deleted;
	}

	public void setSchedule_deleted(String schedule_deleted) {
		this.schedule_deleted = schedule_deleted;
	}

	public String getSchedule_enabled() {
		return schedule_enabled;
	}

	public void setSchedule_enabled(String schedule_enabled) {
		this.schedule_enabled = schedule_enabled;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getParticipant_status() {
		return participant_status;
	}

	public void setParticipant_status(int participant_status) {
		this.participant_status = participant_status;
	}

	public int getPunch_count() {
		return punch_count;
	}

	public void setPunch_count(int punch_count) {
		this.punch_count = punch_count;
	}

	public List<PunchLogs> getList() {
		return list;
	}

	public void setList(List<PunchLogs> list) {
		this.list = list;
	}

	public String getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(String schedule_id) {
		this.schedule_id = schedule_id;
	}

	//打卡记录
	public class PunchLogs {
		private String id;
		private String type;
		private String status;
		private String number;
		private String photo;
		private String require_time;
		private String next_time;
		private String type_text;
		private String status_text;
		private String next_status;
		private String next_type;

		public AttendanceSignDetailPunchEntity getPunch() {
			return punch;
		}

		public void setPunch(AttendanceSignDetailPunchEntity punch) {
			this.punch = punch;
		}

		public void setLocation(List<AttendanceSignDetailLocationEntity> location) {
			this.location = location;
		}

		public List<AttendanceSignDetailLocationEntity> getLocation() {
			return location;
		}

		/**
		 * Filled only through setPunch and setLocation, and null until then.
		 */
		private AttendanceSignDetailPunchEntity punch;
		private List<AttendanceSignDetailLocationEntity> location;
		/**
		 * Ints that default to 0 when unset.
		 */
		private int free_address;
		private int free_time;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getRequire_time() {
			return require_time;
		}

		public void setRequire_time(String require_time) {
			this.require_time = require_time;
		}

		public String getNext_time() {
			return next_time;
		}

		public void setNext_time(String next_time) {
			this.next_time = next_time;
		}

		public String getType_text() {
			return type_text;
		}

		public void setType_text(String type_text) {
			this.type_text = type_text;
		}

		public String getStatus_text() {
			return status_text;
		}

		public void setStatus_text(String status_text) {
			this.status_text = status_text;
		}

		public String getNext_status() {
			return next_status;
		}

		public void setNext_status(String next_status) {
			this.next_status = next_status;
		}

		public String getNext_type() {
			return next_type;
		}

		public void setNext_type(String next_type) {
			this.next_type = next_type;
		}

		public int getFree_address() {
			return free_address;
		}

		public void setFree_address(int free_address) {
			this.free_address = free_address;
		}

		public int getFree_time() {
			return free_time;
		}

		public void setFree_time(int free_time) {
			this.free_time = free_time;
		}
	}
}
