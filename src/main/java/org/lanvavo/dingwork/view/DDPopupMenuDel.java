/*
 * Shows a full-screen, focusable popup from the delete menu layout, centred and animated with the
 * PopupAnimation style. Tapping the upper area or the popbt1 button closes it. The caller decides
 * through setdellisner what a tap on the delete row does.
 */
package org.lanvavo.dingwork.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class DDPopupMenuDel extends BaseRequest {
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private Button bt1;
	private LinearLayout dellay;
	private Context mContext;

	public DDPopupMenuDel(Context context) {
		mContext = context;
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is set so that outside touches and the back key can close the
		// focusable window.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.delpopupmenu, null);
		mViewGroup.findViewById(R.id.upview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
		bt1 = (Button) mViewGroup.findViewById(R.id.popbt1);
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
		dellay = (LinearLayout) mViewGroup.findViewById(R.id.dellay);
		mWindow.setContentView(mViewGroup);

	}

	public void show() {
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
	}

	/**
	 * The given listener only receives the tap and does not close the popup, so the caller should
	 * call dimiss itself if needed.
	 */
	public void setdellisner(View.OnClickListener isner) {
		dellay.setOnClickListener(isner);
	}

	public void dimiss() {
		mWindow.dismiss();
	}
}
