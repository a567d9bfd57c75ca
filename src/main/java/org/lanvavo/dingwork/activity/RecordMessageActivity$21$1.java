/*
 * Result wrapper for the RecordMessageActivity$21 request that parses JSON into the activity's
 * inner ShareInfo type instead of a NoteInfo.
 */
package org.lanvavo.dingwork.activity;

import org.json.JSONObject;
import org.lanvavo.dingwork.MResult;

import xtom.frame.exception.DataParseException;

class RecordMessageActivity$21$1 extends MResult<RecordMessageActivity.ShareInfo>
{
  final RecordMessageActivity$21 outer;

  RecordMessageActivity$21$1(RecordMessageActivity$21 request, JSONObject json)
    throws DataParseException
  {
    super(json);
    outer = request;
  }

  @Override
  public RecordMessageActivity.ShareInfo parse(JSONObject response)
    throws DataParseException
  {
    // ShareInfo is an inner class, so it needs an enclosing activity, reached here through the
    // request's activity field.
    return outer.activity.new ShareInfo(response);
  }
}
