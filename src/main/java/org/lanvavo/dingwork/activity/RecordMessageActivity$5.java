/*
 * Orders Point objects by ascending x by subtracting their x values; for x 30 against x 10 the
 * result is 20, so the point with x 10 sorts first.
 */
package org.lanvavo.dingwork.activity;

import android.graphics.Point;

import java.util.Comparator;

class RecordMessageActivity$5 implements Comparator<Object>
{
  final RecordMessageActivity activity;

  RecordMessageActivity$5(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public int compare(Object object, Object other)
  {
    return ((Point)object).x - ((Point)other).x;
  }
}
