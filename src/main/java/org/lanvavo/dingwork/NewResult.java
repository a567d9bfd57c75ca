package org.lanvavo.dingwork;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.util.GsonUtil;

import xtom.frame.exception.DataParseException;

/**
 * Maps a successful response onto Gson-built objects of the class passed in, using "data" when it
 * is present and non-empty and "infor" otherwise. An array fills datas through GsonUtil.toList and
 * anything else fills data from its text through GsonUtil.toBean, so at most one of the two
 * getters returns non-null. A status other than 1 leaves both null.
 */
public class NewResult<T> extends NewBaseResult {

    private List<T> datas;
    private T data;

    public NewResult( JSONObject json, Class<T> tClass ) throws DataParseException {
        super( json );
        try {
            // status is set by NewBaseResult before this line, so a non-zero code skips all
            // payload parsing.
            if ( this.status == 1 ) {

                if ( json != null ) {
                    if ( !json.isNull( "data" ) && !isNull( json.getString( "data" ) ) ) {
                        String s = json.getString( "data" );
                        Object obj = json.get( "data" );
                        if ( obj instanceof JSONArray ) {
                            datas = GsonUtil.toList( (JSONArray) obj, tClass );
                        } else {
                            data = GsonUtil.toBean( s, tClass );
                        }
                    } else if ( !json.isNull( "infor" ) && !isNull( json.getString( "infor" ) ) ) {
                        String s = json.getString( "infor" );
                        Object obj = json.get( "infor" );
                        if ( obj instanceof JSONArray ) {
                            datas = GsonUtil.toList( (JSONArray) obj, tClass );
                        } else {
                            data = GsonUtil.toBean( s, tClass );
                        }
                    }
                }
            }
        } catch ( JSONException e ) {
            throw new DataParseException( e );
        }
    }

    public T getData() {
        return data;
    }

    public List<T> getDatas() {
        return datas;
    }
}
