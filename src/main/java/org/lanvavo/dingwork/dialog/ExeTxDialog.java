/*
 * Builds and immediately shows a confirmation dialog that asks whether to remind the work's
 * executor, with the executor's name highlighted in the message. The constructor shows the
 * AlertDialog first, then swaps in the custom layout through its window, wires both buttons to
 * onClick and stores the callback. Only the confirm button reaches the caller, through
 * ExeTxSelListener.
 */
package org.lanvavo.dingwork.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

/** 
 * 提醒执行人的dialog
 * */
public class ExeTxDialog extends BaseRequest implements OnClickListener{
	
	private AlertDialog mDialog;
	private TextView msg,cancel,ok;
	private ExeTxSelListener selclicklistener;
	private String exeusername = "";
	
	
	public ExeTxDialog(Context cx,String exeusername,ExeTxSelListener selcl) {		
		this.exeusername = exeusername;
		mDialog = new AlertDialog.Builder(cx).create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();	
		Window window = mDialog.getWindow();		
		window.setContentView(R.layout.dialog_exetx);
		msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定提醒该工作执行人");
		msg.append("\n");
		// 执行人名字高亮显示
		SpannableString s = new SpannableString(exeusername);  
        int start = 0;  
        int end = s.length();  
        // The span runs from 0 to the name's length in the opaque ARGB color 0xff1cb49d.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either end from taking the color.
        s.setSpan(new ForegroundColorSpan(0xff1cb49d), start, end,  
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        msg.append(s);
		msg.append("去汇报工作吗？");
		cancel = (TextView)window.findViewById(R.id.cancel);
		ok = (TextView) window.findViewById(R.id.ok);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		this.selclicklistener = selcl;
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void cancel(){
		this.mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			cancel();
			break;
		case R.id.ok:
			// Confirm notifies the caller first and then dismisses; cancel only dismisses.
			selclicklistener.confirmtx();
			cancel();
			break;
		default:
			break;
		}
	}
	
	public  interface ExeTxSelListener{
		public void confirmtx();
	}

}
