/*
 * Dialog dismiss listener whose callback has an empty body, so dismissing the dialog it is
 * attached to starts no further work.
 */
package org.lanvavo.dingwork.activity;

import android.content.DialogInterface;

class RecordMessageActivity$16
  implements DialogInterface.OnDismissListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$16(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
  }
}
