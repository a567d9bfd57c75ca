/*
 * Reads a single "customer" flag from JSON and exposes it through hasCustomer, which is false when
 * the object was null.
 */
package org.lanvavo.dingwork.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.BaseRequest;

public class CRMIsShow extends BaseRequest{
    private boolean customer;
	public CRMIsShow(JSONObject jo) throws DataParseException {
	    if(jo!=null){
	    	try{
				customer = getBoolean(jo, "customer");
				// Logs this object's default toString once parsing has succeeded.
				log_i(this.toString());
	    	}catch(JSONException e){
	    		throw new DataParseException(e);
	    	}
	    }
	}
	
   public boolean hasCustomer(){
	   return customer;
   }

}
