/*
 * Pairs a list of TaskBean entries with a single UserBean, both read through getters and never
 * assigned here. TaskBean keeps six strings and an int complete_count, so is_complete and
 * day_counts stay text while the count is numeric. UserBean carries only an integral string and
 * has the implicit default constructor.
 */
package org.lanvavo.dingwork.rewardpoints.entity;
import java.util.ArrayList;


public class Task {
	private ArrayList<TaskBean> task;
	private UserBean user;

	public Task() {
	}

	public ArrayList<TaskBean> getTask() {
		return task;
	}

	public UserBean getUser() {
		return user;
	}

	public static class TaskBean {
		private String title;
		private String integral;
		private String type;
		private String day_counts;
		private String img;
		private String is_complete;
		private int complete_count;

		public TaskBean() {
		}

		public String getTitle() {
			return title;
		}

		public String getIntegral() {
			return integral;
		}

		public String getType() {
			return type;
		}

		public String getDay_counts() {
			return day_counts;
		}

		public String getImg() {
			return img;
		}

		public String getIs_complete() {
			return is_complete;
		}

		public int getComplete_count() {
			return complete_count;
		}
	}

	public static class UserBean {
		private String integral;

		public String getIntegral() {
			return integral;
		}
	}
}
