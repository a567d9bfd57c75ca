/*
 * Builds a result from a response that reports its code in "errcode" and its payload only under
 * "data", filling the status fields itself without calling the BaseResult constructor that takes
 * JSON. The code, msg and workmate_time are read first, then "data" is parsed through the
 * subclass's parse method into a list of T. Items are parsed whatever the code is. A null json
 * leaves every field at its default.
 */
package org.lanvavo.dingwork;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public abstract class NResult<T> extends BaseResult {

    private String totalCount;
    private String workmate_time;

    private ArrayList<T> objects = new ArrayList<T>();

    public NResult( JSONObject json ) throws DataParseException {
        if ( json != null ) {
            try {
                // getInt throws when "errcode" is missing or not a number, so such a response
                // fails with DataParseException before anything else is read.
                this.error_code = json.getInt( "errcode" );
                this.msg = this.get( json, "msg" );
                this.workmate_time = this.get( json, "workmate_time" );
                // Only errcode 0 gives status 1; any other code, such as 40001, gives 0.
                if ( this.error_code == 0 ) status = 1;
                else status = 0;

                if ( !json.isNull( "data" ) && !isNull( json.getString( "data" ) ) ) {
                    Object obj = json.get( "data" ) ;
                    if ( obj instanceof JSONArray ) {
                        JSONArray infoArray = (JSONArray) obj;
                        int length_infoArray = infoArray.length();

                        boolean canParse = false;
                        // As in MResult, only the first element's type decides whether the array
                        // is parsed; a later non-object element makes getJSONObject throw.
                        if ( length_infoArray > 0 ) {
                            if ( infoArray.get( 0 ) instanceof JSONObject ) {
                                canParse = true;
                            }
                        }

                        for ( int i = 0; i < length_infoArray; i++ ) {
                            if ( canParse ) {
                                objects.add( parse( infoArray.getJSONObject( i ) ) );
                            }
                        }
                    } else {
                        JSONObject infoObj = json.getJSONObject( "data" );
                        if ( !infoObj.isNull( "totalCount" ) && !isNull( infoObj.getString( "totalCount" ) ) ) {
                            totalCount = this.get( infoObj, "totalCount" );
                        }
                        // A totalCount of "0" returns before listItems is read, leaving objects
                        // empty.
                        if ( "0".equals( totalCount ) ) return;
                        if ( !infoObj.isNull( "listItems" ) && !isNull( infoObj.getString( "listItems" ) ) ) {
                            JSONArray listItems = infoObj.getJSONArray( "listItems" );
                            int length = listItems.length();
                            for ( int i = 0; i < length; i++ ) {
                                objects.add( parse( listItems.getJSONObject( i ) ) );
                            }
                        } else objects.add( parse( infoObj ) );
                    }
                }
            } catch ( JSONException e ) {
                throw new DataParseException( e );
            }
        }
    }

    public String getTotalCount() {
        return this.totalCount;
    }

    /**
     * A null or non-numeric totalCount makes parseInt throw, and that case returns 0.
     */
    public int getTotalCount_int() {
        try {
            return Integer.parseInt( totalCount );
        } catch ( NumberFormatException ex ) {
            return 0;
        }
    }

    public abstract T parse( JSONObject json ) throws DataParseException;

    public T parseint( int objInt ) {
        return null;
    }

    public ArrayList<T> getObjects() {
        return this.objects;
    }

    public String getWorkmate_time() {
        return this.workmate_time;
    }

    public String getJsonInfoString() {
        return this.jsonInfoString;
    }


    private String jsonInfoString;
}
