/*
 * Shows a long-press menu for one message, choosing a layout from the message type and its
 * attributes. It reports the choice to the caller as the result code before finishing: copy 1,
 * delete 2, forward 3.
 */
package org.lanvavo.dingwork.easymob.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.hyphenate.chat.EMMessage;

import org.lanvavo.dingwork.R;

/**
 * 长按消息集合
 */
public class ContextMenuActivity extends BaseActivity{

	/**
	 * Each action sets its code and finishes at once. ChatFragment acts on codes 1 and 2 under
	 * request code 14.
	 */
	public void copy(View view){
		setResult(1);
		finish();
	}

	public void delete(View view){
		setResult(2);
		finish();
	}

	public void forward(View view){
		setResult(3);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EMMessage message = (EMMessage) getIntent().getParcelableExtra(
				"message");

		// Call records and FILE messages reuse the location layout, and big expressions reuse the
		// image layout. Text with any non-empty category gets the work layout.
		switch(message.getType()){
			case TXT:
				if (message.getBooleanAttribute("is_video_call", false)
						|| message.getBooleanAttribute("is_voice_call", false))
					setContentView(R.layout.em_context_menu_for_location);
				else if (message.getBooleanAttribute("em_is_big_expression", false)){
					setContentView(R.layout.em_context_menu_for_image);
				} else if (TextUtils.isEmpty(message.getStringAttribute("category", null))){
					setContentView(R.layout.em_context_menu_for_text);
				} else {
					setContentView(R.layout.em_context_menu_for_work);
				}
				break;
			case LOCATION:
				setContentView(R.layout.em_context_menu_for_location);
				break;
			case IMAGE:
				setContentView(R.layout.em_context_menu_for_image);
				break;
			case VOICE:
				setContentView(R.layout.em_context_menu_for_voice);
				break;
			case VIDEO:
				setContentView(R.layout.em_context_menu_for_video);
				break;
			case FILE:
				setContentView(R.layout.em_context_menu_for_location);
				break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes it without setResult, so the caller receives
		// the default cancelled result, 0.
		finish();
		return true;
	}
}
