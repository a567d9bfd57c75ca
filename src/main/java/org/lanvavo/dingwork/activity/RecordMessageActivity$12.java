/*
 * Popup menu item handler that first dismisses mPopupMenu and then calls the activity's
 * gotocamera.
 */
package org.lanvavo.dingwork.activity;

import android.view.View;

class RecordMessageActivity$12 implements View.OnClickListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$12(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.mPopupMenu.dimiss();
    activity.gotocamera();
  }
}
