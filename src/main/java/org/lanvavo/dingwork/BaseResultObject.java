/*
 * Extends BaseResult by turning the reply's "infor" object into one item via the subclass's parse,
 * so getObjects holds zero or one element. The list is empty when json is null, or when "infor" is
 * absent, null or judged empty by isNull. Because parse runs inside this constructor, a subclass's
 * own fields are not yet initialised when parse is called.
 */
package org.lanvavo.dingwork;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

@SuppressWarnings("unchecked")
public abstract class BaseResultObject<T> extends BaseResult
{
    @SuppressWarnings("rawtypes")
	private ArrayList objects;
    
    public BaseResultObject(JSONObject json) throws DataParseException
    {
        super(json);
        
        objects = new ArrayList();
        
        if (json == null)
        {
            return;
        }
        
        try
        {

            if (!json.isNull("infor") && !isNull(json.getString("infor")))
            {
                objects.add(this.parse(json.getJSONObject("infor")));
            }
            
        }
        catch (JSONException e)
        {
            throw new DataParseException(e);
        }
    }
    /**
     * Returns the list field itself, so changes by callers affect this result.
     */
    public ArrayList<T> getObjects()
    {
        return objects;
    }
    
    public abstract T parse(JSONObject json) throws DataParseException;
    
}
