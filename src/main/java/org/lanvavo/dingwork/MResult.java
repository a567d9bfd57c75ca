/*
 * Turns a response JSON object into a list of items of type T, with the parsing of each item left
 * to the subclass's parse method. The BaseResult constructor runs first, then the "infor" value
 * and after it the "data" value are read, each either as an array of objects or as a single
 * object. A single object may carry a totalCount and a listItems array, and a special one-element
 * "infor" array may carry workmate_time and workmate_list. The getters only expose what the
 * constructor collected.
 */
package org.lanvavo.dingwork;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public abstract class MResult<T> extends BaseResult {

    private String totalCount;
    private String workmate_time;

    /**
     * Items are only appended, in the order the constructor reads them, so results from "infor"
     * come before those from "data".
     */
    private ArrayList<T> objects = new ArrayList<T>();

    public MResult( JSONObject json ) throws DataParseException {
        super( json );

        try {
            if ( json != null ) {
                if ( !json.isNull( "infor" ) && !isNull( json.getString( "infor" ) ) ) {
                    // Holds the raw text of "infor" until a non-empty "data" value overwrites it
                    // below.
                    jsonInfoString = json.getString( "infor" );
                    Object obj = json.get( "infor" );
                    if ( obj instanceof JSONArray ) {
                        JSONArray infoArray = (JSONArray) obj;
                        int length_infoArray = infoArray.length();

                        // For "infor" as [{"workmate_time":"t","workmate_list":[{...},{...}]}],
                        // workmate_time becomes "t" and the two list entries are parsed into
                        // objects.
                        if ( length_infoArray == 1 && infoArray.get( 0 ) instanceof JSONObject ) {
                            JSONObject workmateObj = infoArray.getJSONObject( 0 );
                            boolean b1 = false, b2 = false;
                            // If only workmate_time is present, it is still stored, and the same
                            // single element is then parsed as an ordinary item below.
                            if ( !workmateObj.isNull( "workmate_time" ) && !isNull( workmateObj.getString( "workmate_time" ) ) ) {
                                workmate_time = this.get( workmateObj, "workmate_time" );
                                b1 = true;
                            }

                            if ( !workmateObj.isNull( "workmate_list" ) && !isNull( workmateObj.getString( "workmate_list" ) ) ) {
                                JSONArray listItems = workmateObj.getJSONArray( "workmate_list" );
                                int length = listItems.length();
                                for ( int i = 0; i < length; i++ ) {
                                    objects.add( parse( listItems.getJSONObject( i ) ) );
                                }
                                b2 = true;
                            }

                            // This returns whenever workmate_list was found. Otherwise the array
                            // is parsed again below.
                            if ( b2 ) {
                                return;
                            }
                        }

                        boolean canParse = false;
                        // Only the first element's type is checked: if it is not an object,
                        // nothing is parsed; if it is, every later element must also be an object,
                        // or getJSONObject throws and the constructor fails with
                        // DataParseException.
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
                        // Returning here means a "data" value is never read once "infor" is an
                        // array.
                        return;
                    } else {
                        JSONObject infoObj = json.getJSONObject( "infor" );
                        if ( !infoObj.isNull( "totalCount" ) && !isNull( infoObj.getString( "totalCount" ) ) ) {
                            totalCount = this.get( infoObj, "totalCount" );
                        }
                        // A totalCount of exactly "0" ends the constructor, so listItems and any
                        // "data" value are skipped and objects stays empty.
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

                // Also runs after an "infor" object was handled, so items from both keys can end
                // up in objects.
                if ( !json.isNull( "data" ) && !isNull( json.getString( "data" ) ) ) {
                    jsonInfoString = json.getString( "data" );
                    Object obj = json.get( "data" );
                    if ( obj instanceof JSONArray ) {
                        JSONArray infoArray = (JSONArray) obj;
                        int length_infoArray = infoArray.length();

                        boolean canParse = false;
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
            }
        } catch ( JSONException e ) {
            // Any JSON error, including a list element that is not an object, is wrapped so that
            // callers only deal with DataParseException.
            throw new DataParseException( e );
        }
    }

    public String getTotalCount() {
        return this.totalCount;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on non-numeric text, so a
     * missing totalCount or "abc" gives 0, while "12" gives 12.
     */
    public int getTotalCount_int() {
        try {
            return Integer.parseInt( totalCount );
        } catch ( NumberFormatException ex ) {
            return 0;
        }
    }

    /**
     * Called once for each item the constructor finds; an exception it throws stops the
     * constructor.
     */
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
