package org.lanvavo.dingwork.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class RecordMessageActivity$9 implements View.OnKeyListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$9(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // Only key-down of the delete key is handled.
    if ((keyCode == KeyEvent.KEYCODE_DEL) && 
      (event.getAction() == KeyEvent.ACTION_DOWN)) {
      activity.RefreshViewContent();
      // This listener must only be attached to EditText views, whose tags identify their items.
      EditText itemEdit = (EditText)v;
      // backspace at the start of an item removes that item
      if (itemEdit.getSelectionStart() == 0) {
        activity.deleteView(v.getTag());
        // Returning true consumes the key, so the empty item gets no default delete.
        return true;
      }
    }
    return false;
  }
}
