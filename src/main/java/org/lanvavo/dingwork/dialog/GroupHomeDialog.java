/*
 * Wraps a styled Dialog that shows an invite image at the top right of the screen, at a vertical
 * offset the caller chooses. The constructor builds the view and wires the image click, but
 * nothing appears until show(y). Tapping the image reports dialogClickPicListener and then
 * dismisses, which also fires dialogDissmisListener through the dismiss listener that show
 * installs. Outside touches and back dismiss too and reach the same callback.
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
import android.widget.ImageView;

import org.lanvavo.dingwork.R;

/** 
 * 群首页邀请的dialog
 * */
public class GroupHomeDialog {
	private ImageView inviteImg;
	
	private Context context;
	private Dialog dialog;
	
	
	public GroupHomeDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context,R.style.dialog_qrcode);
		dialog.setContentView(R.layout.dialog_invite);
		inviteImg = (ImageView)dialog.findViewById(R.id.img_invite);
		inviteImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDialogClickListener != null) {
					onDialogClickListener.dialogClickPicListener();
				}
				dismiss();
			}
		});
	}
	
	/**
	 * Under TOP|RIGHT gravity, y is the pixel offset from the top edge. The dismiss listener is
	 * installed after dialog.show() and replaced on each call.
	 */
	public void show(int y){
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		lp.y = y;
		window.setGravity(Gravity.TOP|Gravity.RIGHT);//设置dialog靠右上显示
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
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
	
	/**
	 * Unlike dismiss, hide keeps the dialog alive and does not fire the dismiss callback.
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
         * 消失回调
         */
        void dialogDissmisListener();

        /**
         * 图片分享点击
         */
        void dialogClickPicListener();

    }
}
