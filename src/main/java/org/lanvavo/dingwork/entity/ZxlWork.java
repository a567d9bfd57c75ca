/*
 * Builds a work record of string fields from one JSON object by reading each named key through the
 * inherited get helper. Any JSONException from those reads is rethrown wrapped in
 * DataParseException, so the constructor declares only that exception.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class ZxlWork extends BaseRequest
{

	public String id;

	public String post_uid;
	
	public String task_status;
	
	public String do_uid;
	
	public String start_time;
	
	public String end_time;
	
	public String period_summary_val;
	
	public String content;
	
	public String is_warning;
	
	public String is_overdue;
	
	public String create_time;
	
	public String finish_time;
	
	
	
	public ZxlWork(JSONObject object) throws DataParseException
	{
		// A null object is not an error: construction succeeds and every field stays null.
		if(object!=null)
		{
			try
			{
				this.id=get(object, "id");
				this.post_uid=get(object, "post_uid");
				this.task_status=get(object, "task_status");
				this.do_uid=get(object, "do_uid");
				this.start_time=get(object, "start_time");
				this.end_time=get(object, "end_time");
				this.period_summary_val=get(object, "period_summary_val");
				this.content=get(object, "content");
				this.is_warning=get(object, "is_warning");
				this.is_overdue=get(object, "is_overdue");
				this.create_time=get(object, "create_time");
				this.finish_time=get(object, "finish_time");
			}
			catch (JSONException e) 
			{
				// Wrapping here means one failed key aborts the whole record; fields read before
				// it are already set on the half-built object.
				throw new DataParseException(e);
			}
		}

	}
	
	
}
