/*
 * Performs one tick of the recording countdown: it lowers record_sec by one and calls stop_record
 * at 0; otherwise it reposts audioRunnable on the handler one second later.
 */
package org.lanvavo.dingwork.activity;

import java.io.IOException;

class RecordMessageActivity$18 implements Runnable
{
  final RecordMessageActivity activity;

  RecordMessageActivity$18(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    activity.record_sec -= 1;
    // For example, a record_sec of 3 ticks to 2 and then 1, reposting each time, and stops on the
    // third tick at 0.
    if (activity.record_sec == 0) {
      try {
        activity.stop_record();
      } catch (IOException e) {
        // An IOException from stop_record is only printed, and no repost follows, so the countdown
        // ends either way.
        e.printStackTrace();
      }
    } else {
      activity.handler.postDelayed(activity.audioRunnable, 1000L);
    }
  }
}
