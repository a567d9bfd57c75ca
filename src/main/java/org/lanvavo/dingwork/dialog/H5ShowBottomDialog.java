/*
 * Displays a title and a block of text in a full-width dialog anchored to the bottom, shown
 * immediately by the constructor. It is closed by outside touches, back, or an explicit dismiss
 * call.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

/** 
 * H5展示dialog
 * */
public class H5ShowBottomDialog {
	private TextView titleTv;
	private TextView contentTv;
	
	
	Activity context;
	Dialog dialog;
	
	
	public H5ShowBottomDialog(Activity context,String title,String content) {
		this.context = context;
		dialog = new Dialog(this.context,R.style.dialog_push);
		dialog.setContentView(R.layout.dialog_h5_show_bottom);
		titleTv = (TextView)dialog.findViewById(R.id.title);
		contentTv = (TextView)dialog.findViewById(R.id.content);
		
		titleTv.setText(title);
		contentTv.setText(content);
		
		show();
	}
	
	/**
	 * Can be called again after hide to bring back the same content; gravity and width are
	 * reapplied each time.
	 */
	public void show(){
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);//设置dialog靠上或靠下（默认居中）
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * hide keeps the dialog and its text for a later show, whereas dismiss ends it.
	 */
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
