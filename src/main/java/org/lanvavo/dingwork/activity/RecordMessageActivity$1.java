/*
 * Handles file-task messages on the looper this handler is bound to, and every handled case clears
 * the activity's mloadrecode flag if it is set; what 1 also stores mfiletask.e() as voiceFilePath,
 * what 3 does nothing more, and what -1 also shows the downloaderr toast.
 */
package org.lanvavo.dingwork.activity;

import android.os.Handler;
import android.os.Message;

import org.lanvavo.dingwork.R;

import xtom.frame.util.ToastUtil;

class RecordMessageActivity$1 extends Handler
{
  final RecordMessageActivity activity;

  RecordMessageActivity$1(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    // Any what other than 1, 3 or -1 returns at once and leaves mloadrecode as it is.
    default:
      return;
    case 1:
      if (activity.mloadrecode) {
        activity.mloadrecode = false;
        activity.voiceFilePath = activity.mfiletask.e();
      }

      return;
    case 3:
      if (activity.mloadrecode)
        activity.mloadrecode = false;
      return;
    // Case -1 has no body, so control leaves the switch and reaches the toast below.
    case -1:
    }
    if (activity.mloadrecode)
      activity.mloadrecode = false;
    ToastUtil.showToast(activity.mappContext, R.string.downloaderr);
  }
}
