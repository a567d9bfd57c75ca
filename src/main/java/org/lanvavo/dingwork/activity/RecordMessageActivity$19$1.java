/*
 * Result wrapper for the RecordMessageActivity$19 request: the MResult superclass receives the
 * response JSON, and parse turns a JSON object into a NoteInfo.
 */
package org.lanvavo.dingwork.activity;

import org.json.JSONObject;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.entity.NoteInfo;

import xtom.frame.exception.DataParseException;

class RecordMessageActivity$19$1 extends MResult<NoteInfo>
{
  final RecordMessageActivity$19 outer;

  RecordMessageActivity$19$1(RecordMessageActivity$19 request, JSONObject json)
    throws DataParseException
  {
    super(json);
    // outer is set only after super(json) returns; parse here does not read it, so that order is
    // harmless.
    outer = request;
  }

  @Override
  public NoteInfo parse(JSONObject response) throws DataParseException
  {
    return new NoteInfo(response);
  }
}
