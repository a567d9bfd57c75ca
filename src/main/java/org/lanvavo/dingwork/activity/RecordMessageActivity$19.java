/*
 * HTTP request built from an id, a path and a parameter map. Its parse wraps each JSON response in
 * a RecordMessageActivity$19$1, an MResult of NoteInfo, and returns it as an Object.
 */
package org.lanvavo.dingwork.activity;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;

class RecordMessageActivity$19 extends HttpRequest
{
  final RecordMessageActivity activity;

  RecordMessageActivity$19(RecordMessageActivity activity, int id, String path, HashMap params)
  {
    super(id, path, params);
    this.activity = activity;
  }

  @Override
  public Object parse(JSONObject response)
    throws DataParseException
  {
    // Passing this lets the result reach the request and, through the request's activity field,
    // the activity.
    return new RecordMessageActivity$19$1(this, response);
  }
}
