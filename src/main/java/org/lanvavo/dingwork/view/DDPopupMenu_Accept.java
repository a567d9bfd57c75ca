/*
 * Presents a full-screen accept/reject popup whose dimmed backdrop fades in while a bottom panel
 * slides up. On closing, both animate out before the window is dismissed. show resets the
 * backdrop's clickable state and plays the entry animations. dissmissAnimation plays the exit
 * animations and dismisses the window only when the fade-out ends. The isDissmissing flag and the
 * disabled backdrop stop a second close request from restarting an exit that is already running.
 */
package org.lanvavo.dingwork.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class DDPopupMenu_Accept extends BaseRequest {
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private View bt1;
	private Button bt2;
	private Context mContext;
	/** 对话框总布局 */
	private LinearLayout viewBackground;
	/** 窗口的滑动内容 */
	private LinearLayout bottomView;
	private View upview;

	/**
	 * True from the start to the end of the fade-out, so dimiss ignores calls made while it runs.
	 */
	private boolean isDissmissing = false;

	public DDPopupMenu_Accept(Context context) {
		mContext = context;
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.popupmenu_accept, null);
		upview = mViewGroup.findViewById(R.id.upview);
		upview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the backdrop first stops a second tap from starting another exit
				// animation; show makes it clickable again.
				upview.setClickable(false);
				dissmissAnimation();
			}
		});
		bt1 = mViewGroup.findViewById(R.id.accept_win);
		bt2 = (Button) mViewGroup.findViewById(R.id.reject_win);
		viewBackground = (LinearLayout) mViewGroup.findViewById(R.id.popwindow_layout);
		bottomView = (LinearLayout) mViewGroup.findViewById(R.id.bottom_view_layout);
		mWindow.setContentView(mViewGroup);
	}

	/**
	 * Both views are hidden before their animations are attached, so they stay hidden once the
	 * animations finish. Only the fade-out has a listener, so its end, not the slide-out's,
	 * decides when the window is dismissed.
	 */
	private void dissmissAnimation() {
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isDissmissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isDissmissing = false;
				// The dim colour is cleared before dismissal, and show sets it again on the next
				// opening.
				viewBackground.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				mWindow.dismiss();
			}
		});
		viewBackground.setVisibility(View.INVISIBLE);
		viewBackground.setAnimation(fadeOutAnimation);
		bottomView.setVisibility(View.INVISIBLE);
		bottomView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));

	}

	public void show() {
		upview.setClickable(true);

		viewBackground.setBackgroundColor(mContext.getResources().getColor(R.color.transhalf));
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
		viewBackground.setVisibility(View.VISIBLE);
		final Animation alphinAi = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
		viewBackground.setAnimation(alphinAi);
		bottomView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				// After the slide-in, the panel moves from 4 pixels above its place back to 0 over
				// 500 ms.
				ObjectAnimator.ofFloat(bottomView, "translationY", -4, 0).setDuration(500).start();
				Log.d("tag", "move five");
			}
		});
		bottomView.setAnimation(animation);
	}

	/**
	 * These listeners do not close the popup; a handler that should close it must call dimiss.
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
		if (!isDissmissing) {
			dissmissAnimation();
		}

	}
}
