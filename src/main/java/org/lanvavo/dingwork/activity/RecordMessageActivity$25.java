/*
 * Confirm handler for dlg: it dismisses the dialog and then branches. A null other sends
 * selectString to turnToTask. Otherwise a startType of "4" sends tempShareInfo through
 * sentTextShare, and any other startType calls doPushOrSaveNote.
 */
package org.lanvavo.dingwork.activity;

import android.view.View;

import xtom.frame.BaseRequest;

class RecordMessageActivity$25 implements View.OnClickListener
{
  final RecordMessageActivity activity;
  final BaseRequest other;

  RecordMessageActivity$25(RecordMessageActivity activity, BaseRequest other)
  {
    this.activity = activity;
    this.other = other;
  }

  @Override
  public void onClick(View v)
  {
    activity.dlg.dismiss();
    if (other == null) {
      activity.turnToTask(activity.selectString);
    } else {
      // The comparison is against the string "4", not a number.
      if (activity.startType.equals("4"))
        activity.sentTextShare(activity.tempShareInfo);
      else
        activity.doPushOrSaveNote();
    }
  }
}
