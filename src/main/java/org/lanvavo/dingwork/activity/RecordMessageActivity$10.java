/*
 * Click listener that opens ShowLargePicActivity for a single image: it sends a one-item imagelist
 * holding the imagePath given at construction, plus position 0, so the viewer starts on that sole
 * entry.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class RecordMessageActivity$10 implements View.OnClickListener
{
  final RecordMessageActivity activity;
  final String imagePath;

  RecordMessageActivity$10(RecordMessageActivity activity, String imagePath)
  {
    this.activity = activity;
    this.imagePath = imagePath;
  }

  @Override
  public void onClick(View v)
  {
    Intent intent = new Intent(activity.mContext, ShowLargePicActivity.class);
    ArrayList picList = new ArrayList();
    picList.add(imagePath);
    intent.putStringArrayListExtra("imagelist", picList);
    intent.putExtra("position", 0);

    activity.startActivity(intent);
  }
}
