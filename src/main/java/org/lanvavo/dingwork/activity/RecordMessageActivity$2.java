package org.lanvavo.dingwork.activity;

import android.view.KeyEvent;
import android.view.View;

class RecordMessageActivity$2 implements View.OnKeyListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$2(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // Key code 67 is delete. The method returns false, so the key still deletes text as usual.
    if ((keyCode == 67) && 
      (event.getAction() == 0)) activity.RefreshViewContent();

    return false;
  }
}
