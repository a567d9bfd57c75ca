/*
 * Presents a full-width bottom dialog with a title and a wheel of strings, shown as soon as it is
 * constructed. The wheel's selection callback keeps selectPos current. The confirm button hands
 * that index back through dialogClickConfirmListener before dismissing, and cancel reports
 * dialogClickCancelListener and dismisses. Indices refer to the list passed in, which is kept in
 * strings.
 */
package org.lanvavo.dingwork.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.view.pictimeview.WheelView;

/** 
 * H5从下方滑出滚轮，点击确定后的dialog
 * */
public class H5SelectBottomDialog {
	private TextView cancelTv;
	private TextView titleTv;
	private TextView confirmTv;
	private WheelView pickView;
	
	Activity context;
	Dialog dialog;
	List<String> strings;
	
	
	public H5SelectBottomDialog(Activity context,String titleStr,List<String> strings) {
		this.context = context;
		this.strings = strings;
		dialog = new Dialog(this.context,R.style.dialog_push);
		dialog.setContentView(R.layout.dialog_h5_select_bottom);
		cancelTv = (TextView)dialog.findViewById(R.id.cancelTv);
		titleTv = (TextView)dialog.findViewById(R.id.titleTv);
		confirmTv = (TextView)dialog.findViewById(R.id.confirmTv);
		pickView = (WheelView)dialog.findViewById(R.id.pickView);
		
		titleTv.setText(titleStr);

		pickView.setUseWeight(true);
		pickView.setCycleDisable(true);
		pickView.setOffset(4);
		pickView.setTextSize(20);
		pickView.setItems(strings);
		// The listener is attached after setItems, so loading the items cannot report a selection
		// through it. selectPos therefore stays 0 until the wheel reports a change.
		pickView.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
			@Override
			public void onSelected(int selectedIndex) {
				selectPos = selectedIndex;
			}
		});
		
		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDialogClickListener != null) {
					onDialogClickListener.dialogClickCancelListener();
				}
				dismiss();
			}
		});
		confirmTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDialogClickListener != null) {
					// Sends the last index the wheel reported, which callers can use to read from
					// their own list.
					onDialogClickListener.dialogClickConfirmListener(selectPos);
				}
				dismiss();
			}
		});
		
		show();
	}
	/**
	 * Index of the current wheel item, written only by the onSelected callback.
	 */
	int selectPos;
	/**
	 * Outside touches close the dialog without calling either callback.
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
         * 确定事件
         */
        void dialogClickConfirmListener(int selectPos);

        /**
         * 取消按钮
         */
		void dialogClickCancelListener();

    }
}
