/*
 * Wraps a reply holding one light_call_id, read with the inherited get helper. A null source
 * leaves the id null, and a JSONException is rethrown as DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class DingCall extends BaseRequest
{
	private String light_call_id;

	
	public DingCall(JSONObject src) throws DataParseException
	{
		if (src == null)
			return;
		try {
			light_call_id = get(src, "light_call_id");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}
	
	public String getlight_call_id()
	{
		return light_call_id;
	}
}
