package org.lanvavo.dingwork.activity;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.a.a_2;
import xtom.frame.c.b;

class RecordMessageActivity$21 extends b
{
  final RecordMessageActivity activity;

  /**
   * Passes its three arguments to the superclass unchanged.
   */
  RecordMessageActivity$21(RecordMessageActivity paramNoteActivity, int paramInt, String paramString, HashMap paramHashMap)
  {
    super(paramInt, paramString, paramHashMap);
    activity = paramNoteActivity;
  }

  /**
   * Wraps the response so the parsed result is a ShareInfo.
   */
  @Override
  public Object parse(JSONObject response) throws a_2
  {
    return new RecordMessageActivity$21$1(this, response);
  }
}
