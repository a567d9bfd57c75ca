/*
 * Parses a JSON reply into status, msg, error_code and current_time. It accepts three shapes: a
 * "status" field, an "errcode" plus "ret_code" pair, or neither, which marks the result as new-API
 * and leaves handling to callers. A null object keeps the defaults, and any JSONException becomes
 * a DataParseException.
 */
package org.lanvavo.dingwork;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.NetResponse;

public class BaseResult extends NetResponse
{
	protected boolean isNewApi = false;
	protected String jsonString;
	
	public String getJsonString() {
		return jsonString;
	}
	
	public boolean isNewApi() {
		return isNewApi;
	}
    
    public BaseResult()
    {
        super();
    }
    
    public BaseResult(int status, String msg, int error_code)
    {
        this.status = status;
        this.msg = msg;
        this.error_code = error_code;
    }

    public BaseResult(JSONObject json) throws DataParseException
    {
        if (json == null)
        {
            return;
        }
        
        try
        {
        	jsonString = json.toString();

        	if(!json.isNull("status")){
            	this.status = json.getInt("status");
	        }
        	else if(!json.isNull("errcode") && !json.isNull("ret_code")){
				// errcode 200 becomes status 1 and anything else 0. ret_code 200 becomes error 0,
				// 499 becomes 200, and any positive code forces status 0. For example, errcode 200
				// with ret_code 499 yields status 0 and error 200, which the activity treats as an
				// expired token.
				int errcode=json.getInt("errcode");
				if(errcode==200)errcode=1;
				else errcode=0;
				this.status = errcode;
        		
				this.error_code=json.getInt("ret_code");
				if(this.error_code==200)this.error_code=0;
				
				if(this.error_code == 499){
					this.error_code=200;
				}
				if(this.error_code >0){//根据ret_code来判断
					this.status = 0;
				}
        	} else{
        		// 新版的API没有status
				isNewApi = true;
        	}
        		
        	this.msg = get(json,"msg");
        	this.current_time = get(json,"current_time");
        
            // A top-level "error_code" overrides the value derived above.
            if (!json.isNull("error_code"))
                this.error_code = json.getInt("error_code");
            
            if (!json.isNull("from_DdNetCache"))
                from_DdNetCache = true;
            else
                from_DdNetCache = false;
        }
        catch (JSONException e)
        {
            throw new DataParseException(e);
        }
    }
}
