/*
 * Text watcher that ignores the before and during callbacks and calls selectChangeModel after
 * every change, so that method sees the edit's final text each time.
 */
package org.lanvavo.dingwork.activity;

import android.text.Editable;
import android.text.TextWatcher;

class RecordMessageActivity$7 implements TextWatcher
{
  final RecordMessageActivity activity;

  RecordMessageActivity$7(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    activity.selectChangeModel();
  }
}
