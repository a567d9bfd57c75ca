/*
 * Wraps the server reply into a public task_id field. With a null object the field stays null, and
 * a JSONException becomes DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

/**
 * 发送任务成功返回的任务id
 *
 */
public class TaskId extends BaseRequest {

	public String task_id;
	
	public TaskId(JSONObject o)throws DataParseException {
		if(o != null){
		try {
			this.task_id =get(o,"task_id");
			
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
		}
	}

	 

}
