/*
 * Runs on every layout pass of containerLayout to track the soft keyboard. When the root view is
 * more than 100px taller than the container, it sets isInput and then either hides the keyboard or
 * shows the editing controls. Otherwise it clears isInput and either opens the voice popup or
 * switches to read mode. Both paths end in selectChangeModel, except the needAudio branch, which
 * returns early.
 */
package org.lanvavo.dingwork.activity;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import org.lanvavo.dingwork.R;

class RecordMessageActivity$4 implements ViewTreeObserver.OnGlobalLayoutListener
{
  final RecordMessageActivity activity;
  final LinearLayout containerLayout;

  RecordMessageActivity$4(RecordMessageActivity activity, LinearLayout containerLayout)
  {
    this.activity = activity;
    this.containerLayout = containerLayout;
  }

  @Override
  public void onGlobalLayout()
  {
    // a height difference above 100px means the soft keyboard is shown
    int heightDiff = containerLayout.getRootView().getHeight() - containerLayout.getHeight();

    if (heightDiff > 100) {
      activity.isInput = true;

      // Editing controls are allowed when isEditEnable is set or startType is one of "0" to "3";
      // for example, a startType of "5" with editing off hides the keyboard at once.
      if (!(activity.isEditEnable) && (!activity.startType.equals(1 + ""))
        && (!activity.startType.equals(0 + "")) && (!activity.startType.equals(2 + "")) && (!activity.startType.equals(3 + ""))) {
        activity.hideSoftInput();
      } else {
        // needAudio works once: it is cleared, the keyboard is hidden, and the return skips both
        // the noteDateTx change and selectChangeModel.
        if (activity.needAudio)
        {
          activity.needAudio = false;
          activity.hideSoftInput();
          return;
        }
        // Both branches show actionLayout and hide recordLayout, but only a visible recordLayout
        // also triggers closeMediaLayout.
        if (activity.recordLayout.getVisibility() == View.VISIBLE) {
          activity.actionLayout.setVisibility(View.VISIBLE);
          activity.recordLayout.setVisibility(View.GONE);
          activity.closeMediaLayout();
        } else {
          activity.actionLayout.setVisibility(View.VISIBLE);
          activity.recordLayout.setVisibility(View.GONE);
        }
        activity.tempEdit.setCursorVisible(true);
        activity.findViewById(R.id.donebtn).setVisibility(View.VISIBLE);
      }
      activity.noteDateTx.setVisibility(View.GONE);
    } else {
      activity.isInput = false;
      Log.v(activity.TAG, "键盘收起状态");
      if (activity.isEditEnable) {
        // The voice popup opens on the first keyboard-hidden pass after isInserVoiceClick is set,
        // and clearing the flag keeps later passes from reopening it.
        if (activity.isInserVoiceClick) {
          activity.isInserVoiceClick = false;
          activity.showRecordVoicePopwindow();
        }
      }
      else
      {
        // Read mode shows the date and hides the cursor, the action bar and the done button, while
        // the edit keeps focus.
        activity.noteDateTx.setVisibility(View.VISIBLE);
        activity.tempEdit.requestFocus();
        activity.tempEdit.setCursorVisible(false);
        activity.actionLayout.setVisibility(View.GONE);
        activity.findViewById(R.id.donebtn).setVisibility(View.GONE);
      }

    }

    activity.selectChangeModel();
  }
}
