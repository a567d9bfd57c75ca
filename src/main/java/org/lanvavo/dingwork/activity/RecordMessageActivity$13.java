/*
 * Popup menu item handler that calls gotoalbum and then dismisses mPopupMenu, the reverse of the
 * camera item's order.
 */
package org.lanvavo.dingwork.activity;

import android.view.View;

class RecordMessageActivity$13 implements View.OnClickListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$13(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    activity.gotoalbum();
    activity.mPopupMenu.dimiss();
  }
}
