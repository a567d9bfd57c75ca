package org.lanvavo.dingwork.activity;

import android.view.MotionEvent;
import android.view.View;

class RecordMessageActivity$3 implements View.OnTouchListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$3(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // A tap is an up with no drag since the down.
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      activity.isEventMove = false;
      activity.scrollStartTouchX = ((int)event.getRawX());
      activity.scrollStartTouchY = ((int)event.getRawY());
      break;
    case MotionEvent.ACTION_MOVE:
      // movement beyond 10px in either direction counts as a drag, not a click
      if ((Math.abs((int)event.getRawX() - activity.scrollStartTouchX) > 10) || (Math.abs((int)event.getRawY() - activity.scrollStartTouchY) > 10)) {
        activity.isEventMove = true;
      }
      break;
    case MotionEvent.ACTION_UP:
      if (!activity.isEventMove) {
        activity.doWithScrollViewClick();
      }

    }

    // Returning false leaves the event unconsumed, so the scroll view still scrolls.
    return false;
  }
}
