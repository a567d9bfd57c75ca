/*
 * When the popup window is dismissed, calls the activity's setwindowalpha with 1.0F, the top of
 * Android's 0 to 1 window alpha range.
 */
package org.lanvavo.dingwork.activity;

import android.widget.PopupWindow;

class RecordMessageActivity$15 implements PopupWindow.OnDismissListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$15(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDismiss()
  {
    activity.setwindowalpha(1.0F);
  }
}
