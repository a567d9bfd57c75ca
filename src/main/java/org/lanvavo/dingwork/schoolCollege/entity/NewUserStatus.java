/*
 * Reads a single status string from a JSON object and rethrows read errors as DataParseException;
 * a null object leaves status unset, and the getter then returns an empty string.
 */
package org.lanvavo.dingwork.schoolCollege.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class NewUserStatus extends BaseRequest{
	    private String status;

	    public NewUserStatus(JSONObject jsonObject) throws DataParseException{
			if(jsonObject != null)
			{
				try {
					status = get(jsonObject,"status");
				} catch (JSONException e) {
					throw new DataParseException(e);
				}
			}
		}

	    public String getStatus() {
	        return status == null ? "" : status;
	    }

	    public void setStatus(String status) {
	        this.status = status;
	    }
}
