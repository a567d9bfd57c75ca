/*
 * Shows one-time guides for a message feature: two overlays that circle a given view with an image
 * next to it, and a full dialog with a close button. Each guide first reads a boolean preference
 * key and sets it to true before building any UI, so a guide is shown only while its key is still
 * unset. The helper from the latest overlay call is kept in a field so onKeyBack can dismiss it,
 * and the dialog is kept in a field that is cleared on dismiss. The class is a lazily created
 * process-wide singleton, so this state is shared by every caller.
 */
package org.lanvavo.dingwork.messagearrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.guideview.GuideView;
import com.guideview.style.TopStyle;
import com.guideview.GuideViewHelper;
import com.guideview.LightType;
import com.guideview.ViewInfo;

import org.lanvavo.dingwork.R;

import xtom.frame.util.PreferenceUtil;

/**
 * 必达消息引导帮助类
 */
public class GuideArriveMsgUtil {

	/**
	 * volatile is needed for the double-checked locking in getInstance, so a thread that skips the
	 * lock still sees a fully built instance.
	 */
	private static volatile GuideArriveMsgUtil singleton=null;
	/**
	 * Holds the helper from the most recent overlay call; each call replaces it, so onKeyBack only
	 * acts on the latest overlay.
	 */
	private GuideViewHelper viewHelper = null;
	/**
	 * Reused while non-null; the dismiss listener and the close button set it back to null so the
	 * next call builds a new dialog.
	 */
	private AlertDialog dlg;


	/**
	 * The outer null check avoids locking once the instance exists; the inner check stops two
	 * threads that both saw null from creating two instances.
	 */
	public static GuideArriveMsgUtil getInstance(){
		if(singleton==null){
			synchronized (GuideArriveMsgUtil.class){
				if(singleton==null){
					singleton = new GuideArriveMsgUtil();
				}
			}
		}
		return singleton;
	}

	public void showArriveTopGuide(final Activity activity, final View view, int img_id) {
		// The key is written before the overlay is built, so the guide counts as seen even if the
		// user never dismisses it.
		boolean showed = PreferenceUtil.getBoolean2(activity, "701_chat_send_tips");
		if (!showed) {
			PreferenceUtil.putBoolean2(activity, "701_chat_send_tips", true);
			// The decor view is passed only so inflate can build layout params for the root view;
			// with attachToRoot false nothing is added to it here.
			ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
			View customView = LayoutInflater.from(activity).inflate(R.layout.guide_mode_layout, rootView, false);
			ImageView img = (ImageView) customView.findViewById(R.id.img);
			img.setImageResource(img_id);
			// Highlights the view with a circle padded by 20; both dismiss callbacks are empty, so
			// closing the guide has no further effect here.
			viewHelper = new GuideViewHelper(activity)
					.addView(view, new TopStyle(customView, 0))
					.type(LightType.Circle)
					.padding(20).showAll()
					.onDismiss(new GuideView.OnDismissListener() {
                        @Override
                        public void areaClick(boolean isInView) {

                        }

                        @Override
                        public void dismiss() {
                            
                        }
                    });
			viewHelper.show();
		}

	}


	public void showArriveNoReadGuide(final Activity activity, final View view, int img_id) {
		boolean showed = PreferenceUtil.getBoolean2(activity, "701_noreadpeople_activity_tips");
		if (!showed) {
			PreferenceUtil.putBoolean2(activity, "701_noreadpeople_activity_tips", true);

			// Inflated without a parent, so its root layout params are not applied.
			View customView = LayoutInflater.from(activity).inflate(R.layout.guide_arrive,
					null,false);
			ImageView img = (ImageView) customView.findViewById(R.id.img);
			img.setImageResource(img_id);
			viewHelper = new GuideViewHelper(activity)
					.addView(view, new com.guideview.style.BottomStyle(customView, 0) {
						@Override
						public void showDecorationOnScreen(final ViewInfo viewInfo, final ViewGroup parentView) {
							// Inflates the decoration lazily into parentView; the later cast to
							// FrameLayout.LayoutParams requires parentView to hand out that type.
							if (decoView == null) {
								decoView = LayoutInflater.from(parentView.getContext()).inflate(layoutRes, parentView, false);
							}
							parentView.addView(decoView);

							// The decoration stays invisible for two layout passes: the first sets
							// its margins and asks for a new layout, and the second makes it
							// visible at its final spot, so it never flashes at its default
							// position.
							decoView.setVisibility(View.INVISIBLE);
							decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// removeGlobalOnLayoutListener is the name before API 16;
									// removing the listener makes each pass run once.
									if (Build.VERSION.SDK_INT < 16) {
										decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									} else {
										decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									}

									FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) decoView.getLayoutParams();
									lp.leftMargin = 10;
									lp.rightMargin = 10;
									lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
									// The top margin is the sum of two values from viewInfo plus
									// offset. For example, offsetY=300, height=60 and offset=20 give a margin
									// of 380.
									lp.topMargin = viewInfo.offsetY + viewInfo.height + offset;
									// This new layout pass is what the nested listener waits for
									// before showing the view.
									decoView.requestLayout();

									decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
										@Override
										public void onGlobalLayout() {
											if (Build.VERSION.SDK_INT < 16) {
												decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
											} else {
												decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
											}
											decoView.setVisibility(View.VISIBLE);
										}
									});
								}
							});

						}
					})
					.type(LightType.Circle)
					.padding(10).showAll()
					.onDismiss(new GuideView.OnDismissListener() {
                        @Override
                        public void areaClick(boolean isInView) {

                        }

                        @Override
                        public void dismiss() {

                        }
                    });
			viewHelper.show();
		}
	}

	/**
	 * Returns true only when a helper exists and isShowing() reports true, after calling dismiss(). A
	 * false result leaves the back press to the caller.
	 */
	public boolean onKeyBack() {
		if (viewHelper != null && viewHelper.isShowing()) {
			viewHelper.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Shows a one-time dialog under the key "701_arrive_msg_guide"; if the key is already true it
	 * returns at once.
	 */
	public void showGuideGroupChat(Context mContext) {
		boolean isHighBayonetmsg = PreferenceUtil.getBoolean2(mContext, "701_arrive_msg_guide");
		if(isHighBayonetmsg) {
			return;
		}else{

			PreferenceUtil.putBoolean2(mContext, "701_arrive_msg_guide", true);
			if(dlg == null){

				dlg = new AlertDialog.Builder(mContext, R.style.defdialog).create();
				dlg.setCanceledOnTouchOutside(false);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Compares by identity, so dismissing an older dialog cannot clear a newer
						// one held in dlg.
						if (dlg == dialog) {
							dlg = null;
						}
					}
				});
			}

			if (!dlg.isShowing()) {
				dlg.show();
			}
			// The window content is set after show() because AlertDialog installs its own layout
			// when first shown, which would replace content set earlier.
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.guide_img_close);

			ImageView img_close = (ImageView) window.findViewById(R.id.guide_close_img);
			img_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// dismiss() also runs the dismiss listener, which has already set dlg to null
					// by the time the next line runs.
					if(dlg != null) {
						dlg.dismiss();
						dlg = null;
					}
				}
			});
		}
	}
}
