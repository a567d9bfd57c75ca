/*
 * Reads the status of a response: the code from "errcode", replaced by "error_code" when that key
 * is present and not null, and then status is 1 only when the code is 0. A JSONException is
 * swallowed, so fields set before it keep their values.
 */
package org.lanvavo.dingwork;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

public class NewBaseResult extends BaseResult {

    public NewBaseResult( JSONObject json ) throws DataParseException {
        try {
            if ( json.has( "errcode" ) ) {
                error_code = json.getInt( "errcode" );
            }
            msg = this.get( json, "msg" );

            if ( !json.isNull( "error_code" ) )
                error_code = json.getInt( "error_code" );

            if ( error_code == 0 ) status = 1;
            else status = 0;
        } catch ( JSONException e ) {

        }
    }
}
