package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.a.a_2;
import xtom.frame.d_2;

public class DingCall extends d_2
{
	private String light_call_id;

	
	public DingCall(JSONObject src) throws a_2
	{
		// A null source leaves light_call_id null instead of throwing.
		if (src == null)
			return;
		try {
			light_call_id = get(src, "light_call_id");
		} catch (JSONException e) {
			throw new a_2(e);
		}
	}
	
	public String getlight_call_id()
	{
		return light_call_id;
	}
}
