/*
 * Click listener that only dismisses the activity's dlg dialog and changes no other state.
 */
package org.lanvavo.dingwork.activity;

import android.view.View;

class RecordMessageActivity$24 implements View.OnClickListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$24(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.dlg.dismiss();
  }
}
