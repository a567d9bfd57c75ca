/*
 * Handles messages where what 1 stores mRecorder.f() as voiceFilePath, keeps arg1 as the decimal
 * string voiceLength and then calls turnRecordToPaly. Every message, handled or not, then reaches
 * super.handleMessage.
 */
package org.lanvavo.dingwork.activity;

import android.os.Handler;
import android.os.Message;

class RecordMessageActivity$8 extends Handler
{
  final RecordMessageActivity activity;

  RecordMessageActivity$8(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what) {
    case 1:
      activity.voiceFilePath = activity.mRecorder.f();
      // For example, an arg1 of 12 gives a voiceLength of "12".
      activity.voiceLength = String.valueOf(msg.arg1);
      activity.turnRecordToPaly();
      break;
    default:
      break;
    }
    super.handleMessage(msg);
  }
}
