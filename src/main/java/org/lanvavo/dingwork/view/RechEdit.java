/*
 * A long press builds a new PopupWindow holding three text buttons, but only when a listener is
 * set. The popup is kept in a field so that each button can dismiss it before calling its listener
 * method. Copy and make-task get selectedText, and select-all gets no argument.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A note's text box. A long press opens a small bar above it: copy (the selection, or all the
 * text), select all, and make a task of the text; the choice goes to the listener.
 */
public class RechEdit extends AppCompatEditText {
	private PopupWindowClickListener popupWindowClickListener;
	private PopupWindow popupWindow;

	public RechEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (popupWindowClickListener == null) {
					// Returning false leaves the long press to the normal EditText handling.
					return false;
				}
				showPopup();
				return true;
			}
		});
	}

	public void setPopupWindowClickListener(PopupWindowClickListener listener) {
		popupWindowClickListener = listener;
	}

	private String selectedText() {
		// A backwards selection has its start after its end, so the two are put in order first.
		int start = Math.min(getSelectionStart(), getSelectionEnd());
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		// With no selection, where start equals end or is -1, the whole text is used instead.
		if (start >= 0 && end > start) {
			return getText().subSequence(start, end).toString();
		}
		return getText().toString();
	}

	private void showPopup() {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setBackgroundColor(Color.parseColor("#333333"));
		addButton(bar, "复制", new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowClickListener.onCopyBtnClick(selectedText());
			}
		});
		addButton(bar, "全选", new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowClickListener.onAllBtnClick();
			}
		});
		addButton(bar, "转任务", new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowClickListener.onRenwuBtnClick(selectedText());
			}
		});
		popupWindow = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// The bar is measured before it is shown so that its height is known for the offset below.
		bar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// showAsDropDown places the popup below this view. Shifting it up by the view's height
		// plus the bar's height puts the bar just above the field; for example, 120 + 80 px gives
		// a y offset of -200.
		popupWindow.showAsDropDown(this, 0, -getHeight() - bar.getMeasuredHeight());
	}

	private void addButton(LinearLayout bar, String text, final OnClickListener action) {
		TextView button = new TextView(getContext());
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		button.setPadding(pad, pad / 2, pad, pad / 2);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the popup is gone before the listener acts.
				popupWindow.dismiss();
				action.onClick(v);
			}
		});
		bar.addView(button);
	}

	public interface PopupWindowClickListener {
		void onCopyBtnClick(String content);

		void onAllBtnClick();

		void onRenwuBtnClick(String content);
	}
}
