/*
 * Carries two counters and one message text, read from a JSON object whose keys match the field
 * names. A null object leaves the counts at 0 and the text null. A JSONException becomes
 * DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class Newsnum extends BaseRequest{
	private int task_message_num;
	private String task_message_content;
	private int team_notice_num;
	
	public Newsnum( JSONObject ret ) throws DataParseException 
	{
		if( null != ret )
		{
			try
			{
				task_message_num = getInt( ret ,"task_message_num");
				task_message_content = get( ret ,"task_message_content");
				team_notice_num = getInt( ret ,"team_notice_num");
				log_i( toString() );
				
			}
			catch( JSONException e )
			{
				throw new DataParseException( e );
			}
		}
		
	}
	
	@Override
	public String toString()
	{
		// Leaves out task_message_content, so the log line written by the constructor shows only
		// the two counts.
		return "Newsnum [task_message_num=" + task_message_num
				+ ", team_notice_num=" + team_notice_num + "]";
	}

	/**
	 * @return the task_message_num
	 */
	public int gettask_message_num() {
		return task_message_num;
	}


	/**
	 * @return the task_message_content
	 */
	public String gettask_message_content() {
		return task_message_content;
	}

	/**
	 * @return the team_notice_num
	 */
	public int getteam_notice_num() {
		return team_notice_num;
	}

	
}
