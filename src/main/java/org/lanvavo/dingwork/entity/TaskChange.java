/*
 * Holds the server's reply after a task's assignees change: the task id, strings listing added or
 * removed doers and listeners, and the updated task list. The constructor reads every string key
 * first, then turns each entry of task_list into a WorkList. Any JSONException becomes
 * DataParseException. Afterwards the values are read through getters only.
 */
package org.lanvavo.dingwork.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

/**
 * 修改了执行者成功后返回的内容
 *
 */
public class TaskChange extends BaseRequest {

	private String task_id;
	private String add_workmate_uids;
	private String do_uid_array;
	private String do_phone_usernames;
	private String delete_do_uid;
	private String to_add_hear_uid_array;
	private String hear_phone_usernames;
	private String to_delete_hear_uid_array;
	/**
	 * Created empty, so the getter never returns null even when the reply has no task_list. The
	 * getter hands out this same list, so callers' changes alter this object.
	 */
	private ArrayList<WorkList> task_list=new ArrayList<WorkList>();
	public TaskChange(JSONObject o) throws DataParseException {
		if(o != null){	

		try {
			this.task_id = get(o, "task_id");
			this.add_workmate_uids = get(o, "add_workmate_uids");
			this.do_uid_array = get(o, "do_uid_array");
			this.do_phone_usernames = get(o, "do_phone_usernames");
			this.delete_do_uid = get(o, "delete_do_uid");
			this.to_add_hear_uid_array = get(o, "to_add_hear_uid_array");
			this.hear_phone_usernames = get(o, "hear_phone_usernames");
			this.to_delete_hear_uid_array = get(o, "to_delete_hear_uid_array");

			// An absent, null or non-array task_list leaves the list empty. Inside an array each
			// element must be an object; otherwise getJSONObject throws and the whole parse fails.
			if (!o.isNull("task_list")) {
				Object task_list = o.get("task_list");
				if (task_list instanceof JSONArray) {
					JSONArray list = (JSONArray) task_list;
					int size = list.length();
					for (int i = 0; i < size; i++) {
						JSONObject s = list.getJSONObject(i);
						this.task_list.add(new WorkList(s));
					}
				}
			}


		
			
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
		
		}
	}


	public String getTask_id() {
		return task_id;
	}


	public String getAdd_workmate_uids() {
		return add_workmate_uids;
	}


	public String getDo_uid_array() {
		return do_uid_array;
	}


	public String getDo_phone_usernames() {
		return do_phone_usernames;
	}


	public String getDelete_do_uid() {
		return delete_do_uid;
	}


	public String getTo_add_hear_uid_array() {
		return to_add_hear_uid_array;
	}


	public String getHear_phone_usernames() {
		return hear_phone_usernames;
	}


	public String getTo_delete_hear_uid_array() {
		return to_delete_hear_uid_array;
	}


	public ArrayList<WorkList> getTask_list() {
		return task_list;
	}

}
