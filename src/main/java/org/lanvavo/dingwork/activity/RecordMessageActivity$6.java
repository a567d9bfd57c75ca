/*
 * Click listener that moves focus to the clicked view before calling selectBtnClick, so that
 * method runs with the view already focused.
 */
package org.lanvavo.dingwork.activity;

import android.view.View;

class RecordMessageActivity$6 implements View.OnClickListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$6(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View v)
  {
    v.requestFocus();
    activity.selectBtnClick();
  }
}
