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
    // The method returns false, so the key still deletes text as usual.
    if ((keyCode == KeyEvent.KEYCODE_DEL) && 
      (event.getAction() == KeyEvent.ACTION_DOWN)) activity.RefreshViewContent();

    return false;
  }
}
