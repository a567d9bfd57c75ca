/*
 * Shows a full-screen popup of the popupmenu layout, which holds three buttons inside a
 * surrounding area. Tapping the area (upview) or the third button closes it. The first two buttons
 * do nothing until setbt1lisner and setbt2lisner give them an action. Their texts, and the first
 * one's visibility, can be changed before show().
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

/**
 * Full-screen popup with two choices (by default taking a photo and picking from the album) and a
 * cancel button. Tapping outside the content (upview) or cancel closes it; the two choices run the
 * caller's listeners, which close it themselves.
 */
public class DDPopupMenu extends BaseRequest {
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private Button bt1;
	private Button bt2;
	private Button bt3;
	private Context mContext;

	public DDPopupMenu(Context context) {
		mContext = context;
		// Match-parent in both directions, so upview can cover the screen around the buttons.
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		// Inflated with no parent, so the layout's root layout params are not applied; the popup
		// sets its own size above.
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.popupmenu, null);
		mViewGroup.findViewById(R.id.upview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
		bt1 = (Button) mViewGroup.findViewById(R.id.popbt1);
		bt2 = (Button) mViewGroup.findViewById(R.id.popbt2);
		bt3 = (Button) mViewGroup.findViewById(R.id.popbt3);
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
		mWindow.setContentView(mViewGroup);
	}

	public void show() {
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
	}

	public void setbt1text(int resId) {
		bt1.setText(resId);
	}

	public void setbt2text(int resId) {
		bt2.setText(resId);
	}

	/**
	 * Takes a View visibility constant, such as View.GONE, to leave only the second choice.
	 */
	public void setbt1visable(int visibility) {
		bt1.setVisibility(visibility);
	}

	/**
	 * Replaces the click listener only; the popup stays open unless the listener calls dimiss().
	 */
	public void setbt1lisner(View.OnClickListener isner) {
		bt1.setOnClickListener(isner);
	}

	public void setbt2lisner(View.OnClickListener isner) {
		bt2.setOnClickListener(isner);
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	public void dimiss() {
		mWindow.dismiss();
	}
}
