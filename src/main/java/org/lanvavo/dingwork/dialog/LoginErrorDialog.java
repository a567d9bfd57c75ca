/*
 * Shows a centered, non-cancelable error notice with an icon, a title, a message and one button;
 * the constructor opens it. Back and outside touches are disabled, so it closes through the button
 * or a dismiss call. The button reports dialogClickCloseListener and then dismisses, and the
 * dismiss listener installed in show follows with dialogDissmisListener. The setters restyle that
 * button after construction.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

/**
 * 登录信息错误提示
 */
public class LoginErrorDialog {
	private TextView titleTv;
	private TextView contentTv;
	private Button knowTv;
	private ImageView iconIv;

	Context context;
	Dialog dialog;


	public LoginErrorDialog(Context context, String titleStr, String contentStr, int iconRes) {
		this.context = context;
		dialog = new Dialog(this.context,R.style.dialog_push);
		dialog.setContentView(R.layout.dialog_login_error);
		titleTv = (TextView) dialog.findViewById(R.id.title_tv);
		contentTv = (TextView) dialog.findViewById(R.id.content_tv);
		knowTv = (Button) dialog.findViewById(R.id.know_tv);
		iconIv = (ImageView) dialog.findViewById(R.id.icon_iv);

		iconIv.setImageResource(iconRes);
		titleTv.setText(titleStr);
		contentTv.setText(contentStr);

		knowTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDialogClickListener != null) {
					onDialogClickListener.dialogClickCloseListener();
				}
				dismiss();
			}
		});
		show();
	}

	/**
	 * setCancelable(false) blocks cancelling by back key and outside touch. The dismiss listener
	 * is set after showing and replaced on every call, so dialogDissmisListener fires once per
	 * dismissal.
	 */
	public void show(){
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);//设置居中显示
		window.setAttributes(lp);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onDialogClickListener != null) {
					onDialogClickListener.dialogDissmisListener();
				}
			}
		});
	}

	public void hide(){
		dialog.hide();
	}

	public void dismiss(){
		dialog.dismiss();
	}

	public void setKnowContent(String text) {
		knowTv.setText(text);
	}

	/**
	 * Takes a resolved color value, not a resource id; setKnowBg, by contrast, takes a drawable
	 * resource id.
	 */
	public void setKnowColor(int color) {
		knowTv.setTextColor(color);
	}

	public void setKnowBg(int id) {
		knowTv.setBackgroundResource(id);
	}


	OnDialogClickListener onDialogClickListener;

	public void setOnDialogClickListener(
			OnDialogClickListener onDialogClickListener) {
		this.onDialogClickListener = onDialogClickListener;
	}

	public interface OnDialogClickListener {

		/**
		 * 取消按钮
		 */
		void dialogClickCloseListener();

		/**
		 * dialog消失
		 */
		void dialogDissmisListener();

	}
}
