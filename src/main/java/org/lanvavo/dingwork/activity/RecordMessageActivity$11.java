/*
 * Drives audio playback from a toggle button. Checking it calls start_audio_player and loops the
 * recoding_anim frames on the sibling ani_audio image. Unchecking it calls stop_audio_player and
 * stops that animation. The drawable is kept in the activity's shared animationdrawable field,
 * which the completion listener also stops.
 */
package org.lanvavo.dingwork.activity;

import android.graphics.drawable.AnimationDrawable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.lanvavo.dingwork.R;

class RecordMessageActivity$11 implements CompoundButton.OnCheckedChangeListener
{
  final RecordMessageActivity activity;

  RecordMessageActivity$11(RecordMessageActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // The button's parent must be a RelativeLayout that holds an ani_audio view, or the cast
    // throws or the lookup returns null.
    RelativeLayout father = (RelativeLayout)buttonView.getParent();
    ImageView imageView = (ImageView)father.findViewById(R.id.ani_audio);

    if (isChecked) {
      activity.start_audio_player();
      imageView.setBackgroundResource(R.drawable.recoding_anim);
      activity.animationdrawable = ((AnimationDrawable)imageView.getBackground());
      activity.animationdrawable.setOneShot(false);
      // Calling stop before start makes the animation restart from its first frame even when it
      // was already running.
      activity.animationdrawable.stop();
      activity.animationdrawable.start();
    } else {
      activity.stop_audio_player();
      activity.animationdrawable.stop();
    }
  }
}
