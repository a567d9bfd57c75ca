/*
 * Result wrapper for the RecordMessageActivity$20 request: the JSON goes to the MResult
 * superclass, and parse builds a NoteInfo from each object it is given.
 */
package org.lanvavo.dingwork.activity;

import org.json.JSONObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.entity.NoteInfo;

import xtom.frame.exception.DataParseException;

class RecordMessageActivity$20$1 extends MResult<NoteInfo>
{
  final RecordMessageActivity$20 outer;

  RecordMessageActivity$20$1(RecordMessageActivity$20 request, JSONObject json)
    throws DataParseException
  {
    super(json);
    // Assigned after super(json) returns; parse does not depend on it.
    outer = request;
  }

  @Override
  public NoteInfo parse(JSONObject response) throws DataParseException
  {
    return new NoteInfo(response);
  }
}
