/*
 * Builds a PopupWindow from the settings collected by PopupWindowBuilder, then shows it as a
 * drop-down. create() runs build() once, which makes the window, measures the content and stores
 * the measured size for getWidth and getHeight. When dimming is on and the context is an Activity,
 * showing lowers that activity window's alpha. The dismiss callback first calls the caller's
 * listener, then puts the alpha back to 1.
 */
package org.lanvavo.dingwork.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow set up through a builder: content view, size, focus, outside touch, and an
 * optional dimming of the activity behind it while it shows.
 */
public class CustomPopWindow implements PopupWindow.OnDismissListener {
	private Context mContext;
	/**
	 * Hold the requested size until build(); after that, both hold the content's measured size.
	 */
	private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private boolean mFocusable = true;
	private boolean mOutsideTouchable = true;
	private View mContentView;
	private PopupWindow mPopupWindow;
	private PopupWindow.OnDismissListener mOnDismissListener;
	private View.OnTouchListener mTouchInterceptor;
	private boolean mBackgroundDark = false;
	private float mBackgroundDarkAlpha = 0.7f;
	/**
	 * The activity window to dim. It stays null, and so nothing is dimmed, unless
	 * enableBackgroundDark(true) was set and the context is an Activity.
	 */
	private Window mWindow;

	private CustomPopWindow(Context context) {
		mContext = context;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Dims the activity before showing the popup, and returns this for chaining.
	 */
	public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
		if (mPopupWindow != null) {
			if (mWindow != null) {
				WindowManager.LayoutParams params = mWindow.getAttributes();
				params.alpha = mBackgroundDarkAlpha;
				mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				mWindow.setAttributes(params);
			}
			mPopupWindow.showAsDropDown(anchor, xOff, yOff);
		}
		return this;
	}

	public void dissmiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss();
		}
		if (mWindow != null) {
			WindowManager.LayoutParams params = mWindow.getAttributes();
			params.alpha = 1.0f;
			mWindow.setAttributes(params);
		}
	}

	private PopupWindow build() {
		// setView must come before create(), because the content view is measured below.
		mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
		if (mBackgroundDark && mContext instanceof Activity) {
			mWindow = ((Activity) mContext).getWindow();
		}
		mPopupWindow.setFocusable(mFocusable);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setOutsideTouchable(mOutsideTouchable);
		if (mTouchInterceptor != null) {
			mPopupWindow.setTouchInterceptor(mTouchInterceptor);
		}
		// Measured here so that getWidth / getHeight can place the window before it shows.
		mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED lets the content take its natural size for getWidth and getHeight; the
		// window itself keeps the size it was built with.
		mWidth = mPopupWindow.getContentView().getMeasuredWidth();
		mHeight = mPopupWindow.getContentView().getMeasuredHeight();
		// This object is the window's dismiss listener, so the dim is undone however the popup
		// closes.
		mPopupWindow.setOnDismissListener(this);
		mPopupWindow.update();
		return mPopupWindow;
	}

	/**
	 * Each setter writes straight into one hidden instance, so only calls made before create()
	 * affect the built window.
	 */
	public static class PopupWindowBuilder {
		private CustomPopWindow mCustomPopWindow;

		public PopupWindowBuilder(Context context) {
			mCustomPopWindow = new CustomPopWindow(context);
		}

		public PopupWindowBuilder size(int width, int height) {
			mCustomPopWindow.mWidth = width;
			mCustomPopWindow.mHeight = height;
			return this;
		}

		public PopupWindowBuilder setFocusable(boolean focusable) {
			mCustomPopWindow.mFocusable = focusable;
			return this;
		}

		public PopupWindowBuilder setView(View view) {
			mCustomPopWindow.mContentView = view;
			return this;
		}

		public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
			mCustomPopWindow.mOutsideTouchable = outsideTouchable;
			return this;
		}

		public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
			mCustomPopWindow.mOnDismissListener = listener;
			return this;
		}

		public PopupWindowBuilder enableBackgroundDark(boolean dark) {
			mCustomPopWindow.mBackgroundDark = dark;
			return this;
		}

		public PopupWindowBuilder setBgDarkAlpha(float alpha) {
			mCustomPopWindow.mBackgroundDarkAlpha = alpha;
			return this;
		}

		public PopupWindowBuilder setTouchIntercepter(View.OnTouchListener listener) {
			mCustomPopWindow.mTouchInterceptor = listener;
			return this;
		}

		public CustomPopWindow create() {
			mCustomPopWindow.build();
			return mCustomPopWindow;
		}
	}
}
