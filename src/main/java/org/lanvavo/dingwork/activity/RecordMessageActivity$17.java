/*
 * Runnable that dismisses the activity's dlg; the field is read when run executes, not when the
 * runnable is built.
 */
package org.lanvavo.dingwork.activity;

class RecordMessageActivity$17 implements Runnable
{
  final RecordMessageActivity activity;

  RecordMessageActivity$17(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.dlg.dismiss();
  }
}
