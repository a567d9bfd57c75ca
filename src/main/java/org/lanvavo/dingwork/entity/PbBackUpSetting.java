/*
 * Parses the single is_backup flag from a server JSON reply as an int; a null object leaves it 0,
 * and JSON errors become DataParseException.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;
import xtom.frame.BaseRequest;
import xtom.frame.exception.DataParseException;

public class PbBackUpSetting extends BaseRequest {
	private int is_backup;

	public PbBackUpSetting(JSONObject obj) throws DataParseException {
		if (obj != null) {
			try {
				is_backup = getInt(obj, "is_backup");
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public int getis_backup() {
		return is_backup;
	}

}
