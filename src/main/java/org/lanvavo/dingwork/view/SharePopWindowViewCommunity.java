/*
 * Shows the same kind of share dialog as SharePopWindowView, using its own layout, with three
 * platform buttons and no title or other button. The first two buttons send their platform keys in
 * the opposite order from that class. The constructor builds and shows the dialog; each button
 * stores its key in type, notifies the listener and dismisses. The two share overloads then pass
 * that stored key to showShare, which fills in a silent OnekeyShare request, so share must follow
 * a button press.
 */
package org.lanvavo.dingwork.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

public class SharePopWindowViewCommunity extends BaseRequest {
	private LinearLayout shareContentLayout;
	private Context mContext;
	private View upview;
	private ViewGroup mViewGroup;
	private OnShareBtnClickListener shareBtnClickListener;
	private AlertDialog dlg = null;
	private PlatformActionListener mplatformActionListener;
	private String type = "";
	private boolean isShareMenumDissing = false;

	public SharePopWindowViewCommunity(final Activity mContext, View topView) {
		this.mContext = mContext;
		// Shown at once, bottom-aligned and stretched to the display width, before the inflated
		// content is set.
		dlg = new AlertDialog.Builder(mContext, R.style.defdialog)
				.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCustomTitle(null);
		dlg.show();
		final Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		Display d = mContext.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = dlg.getWindow()
				.getAttributes();
		params.width = d.getWidth();
		dlg.getWindow().setAttributes(params);
		window.setWindowAnimations(R.style.dialog_style);

		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.popupshare_h5_community, null);
		View temp1 = mViewGroup.findViewById(R.id.temp1);// 微信
		View temp2 = mViewGroup.findViewById(R.id.temp2);// 朋友圈
		View temp3 = mViewGroup.findViewById(R.id.temp3);// QQ

		temp1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShareMenumDissing) {
					return;
				}
				// Stored for the next share call. The listener is notified before the dialog
				// closes.
				type = "Wechat";
				if (shareBtnClickListener != null) {
					shareBtnClickListener.onShareBtnCLick(type);
				}
				dissmiss();
			}
		});
		temp2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShareMenumDissing) {
					return;
				}
				// The key for this button is the reverse of the matching button in
				// SharePopWindowView.
				type = "WechatMoments";
				if (shareBtnClickListener != null) {
					shareBtnClickListener.onShareBtnCLick(type);
				}
				dissmiss();
			}
		});
		temp3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShareMenumDissing) {
					return;
				}
				// Each press overwrites type, so share uses only the last pressed button.
				type = "QQ";
				if (shareBtnClickListener != null) {
					shareBtnClickListener.onShareBtnCLick(type);
				}
				dissmiss();
			}
		});
		shareContentLayout = (LinearLayout) mViewGroup
				.findViewById(R.id.share_content_layout);
		upview = mViewGroup.findViewById(R.id.upview);
		// A tap on upview disables itself and dismisses; show() makes it clickable again.
		upview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setClickable(false);
				popmenuAnimationDissmiss();
			}
		});

		window.setContentView(mViewGroup);
	}

	public void setActionListener(PlatformActionListener platformActionListener) {
		mplatformActionListener = platformActionListener;

	}

	/**
	 * 显示该PopWindow控件
	 */
	public void show() {
		// The constructor assigns dlg, so this reshows the existing dialog with upview clickable
		// again.
		if (dlg != null) {
			upview.setClickable(true);
			dlg.show();
			return;
		}

		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.top_in2);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				float startY = 5;
				float endY = 0f;
				ObjectAnimator.ofFloat(shareContentLayout, "translationY",
						startY, endY).setDuration(500).start();
			}
		});
		shareContentLayout.setAnimation(animation);
	}

	/**
	 * The dialog is only dismissed, not dropped, so show() can bring it back.
	 */
	public void dissmiss() {
		popmenuAnimationDissmiss();
	}

	/** popmenu退出动画 */
	private void popmenuAnimationDissmiss() {
		dlg.dismiss();
	}

	/**
	 * Uses the stored platform key and no image URL, so showShare falls back to its default image.
	 */
	public void share(String title, String titleUrl, String content) {
		showShare(true, type, title, titleUrl, content, null);
	}

	public void share(String title, String titleUrl, String content,
			String imageUrl) {
		showShare(true, type, title, titleUrl, content, imageUrl);
	}

	private void showShare(boolean silent, String platform, String title,
			String titleUrl, String content, String imgUrl) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(titleUrl); // 标题的超链接
		// An empty content falls back to titleUrl as the body text, and an empty image URL falls
		// back to a fixed default.
		if (TextUtils.isEmpty(content)) {
			oks.setText(titleUrl);
		} else {
			oks.setText(content);
		}
		if (TextUtils.isEmpty(imgUrl)) {
			imgUrl = "http://app.example/images/logo.png";
		}
		oks.setImageUrl(imgUrl); // 分享图片链接
		oks.setUrl(titleUrl); // 微信单独设置连接
		oks.setVenueName("ShareSDK");
		oks.setVenueDescription("This is a beautiful place!");
		// 隐藏快捷分享框
		oks.setSilent(silent);
		// The callback is used only if setActionListener was called before share.
		if (mplatformActionListener != null) {
			oks.setCallback(mplatformActionListener);
		}
		// 设置主题(popmenu或九宫格)
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(mContext);
	}

	/**
	 * 分享按钮点击时间监听器
	 * 
	 * @param onShareBtnClickListener
	 */
	public void setOnShareBtnClickListener(
			OnShareBtnClickListener onShareBtnClickListener) {
		this.shareBtnClickListener = onShareBtnClickListener;
	}

	// 检查该Dialog是否处于Showing状态
	public boolean isShowing() {
		// Reflects the dialog created in the constructor.
		return dlg.isShowing();
	}

	public static interface OnShareBtnClickListener {
		void onShareBtnCLick(String type);
	}
}
