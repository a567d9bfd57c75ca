/*
 * Runs when the media player finishes. If recordLayout is visible, it resets recode_ani to the
 * recode_new_play image. Otherwise it stops the shared animationdrawable and unchecks the
 * toggle_play button in voiceLayout, so that control shows as not playing.
 */
package org.lanvavo.dingwork.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ToggleButton;

import org.lanvavo.dingwork.R;

class RecordMessageActivity$14 implements MediaPlayer.OnCompletionListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$14(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    if (activity.recordLayout.getVisibility() == View.VISIBLE) {
      activity.recode_ani.setBackgroundResource(R.drawable.recode_new_play);
    } else {
      activity.animationdrawable.stop();
      ToggleButton btn = (ToggleButton)activity.voiceLayout.findViewById(R.id.toggle_play);
      btn.setChecked(false);
    }
  }
}
