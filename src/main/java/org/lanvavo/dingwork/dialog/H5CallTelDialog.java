/*
 * Shows a bottom sheet that offers to call a given phone number; the constructor opens it at once.
 * The call row only notifies dialogClickCallListener and leaves the dialog open, so the caller
 * decides when to close it. The cancel text notifies dialogClickCloseListener and then dismisses.
 * The listener is attached after construction, so both handlers check it for null.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

/** 
 * H5拨打电话的dialog
 * */
public class H5CallTelDialog {
	private TextView callNum;
	private LinearLayout callNumLl;
	private TextView cancel;
	
	Activity context;
	Dialog dialog;
	
	
	public H5CallTelDialog(Activity context,String phone) {
		this.context = context;
		dialog = new Dialog(this.context,R.style.dialog_push);
		dialog.setContentView(R.layout.dialog_h5call_tel);
		callNum = (TextView)dialog.findViewById(R.id.callNum);
		callNumLl = (LinearLayout) dialog.findViewById(R.id.callNumLl);
		cancel = (TextView)dialog.findViewById(R.id.cancel);
		
		// The label is the prefix, a space, then the number exactly as passed in.
		callNum.setText("拨打 "+phone);
		
		callNumLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDialogClickListener != null) {
					onDialogClickListener.dialogClickCallListener();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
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
	 * Anchors the window at the bottom, stretches it to screen width and lifts it 20px from the
	 * edge, since y counts from the bottom under BOTTOM gravity. Outside touches do not close it.
	 */
	public void show(){
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);//设置dialog靠上或靠下（默认居中）
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.y = 20;
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public void hide(){
		dialog.hide();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}

    OnDialogClickListener onDialogClickListener;

    public void setOnDialogClickListener(
            OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {

        /**
         * 拨打电话
         */
        void dialogClickCallListener();

        /**
         * 取消按钮
         */
        void dialogClickCloseListener();

    }
}
