/*
 * Shows a centered year and month picker that starts at the current date, with buttons that step
 * the year and the month one at a time. The constructor shows the AlertDialog before setting its
 * content view and animation, looks up the controls, routes them to onClick and then fills the
 * labels. y and m hold the state. OK passes them to MonthSelListener.select, with m in 1 to 12,
 * and then dismisses.
 */
package org.lanvavo.dingwork.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import org.lanvavo.dingwork.R;

import xtom.frame.BaseRequest;

/** 
 * 中间出现的年月选择器
 * */
public class MonthPickerDialog extends BaseRequest implements OnClickListener{
	
	private AlertDialog mDialog;
	private ImageButton yearaddbtn,yeardelbtn,monthaddbtn,monthdelbtn;
	private TextView year,month,cancel,ok;
	private MonthSelListener selclicklistener;
	private int y,m;
	
	
	public MonthPickerDialog(Context cx,MonthSelListener selcl) {		
		mDialog = new AlertDialog.Builder(cx).create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();	
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.dialog_month);
		window.setWindowAnimations(R.style.dialog_style_top);
		yearaddbtn = (ImageButton)window.findViewById(R.id.yearaddbtn);
		yeardelbtn = (ImageButton)window.findViewById(R.id.yeardelbtn);
		monthaddbtn = (ImageButton)window.findViewById(R.id.monthaddbtn);
		monthdelbtn = (ImageButton)window.findViewById(R.id.monthdelbtn);
		year = (TextView)window.findViewById(R.id.year);
		month = (TextView)window.findViewById(R.id.month);
		cancel = (TextView)window.findViewById(R.id.cancel);
		ok = (TextView)window.findViewById(R.id.ok);
		yearaddbtn.setOnClickListener(this);
		yeardelbtn.setOnClickListener(this);
		monthaddbtn.setOnClickListener(this);
		monthdelbtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		y = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the increment gives 1 for January through 12 for
		// December.
		m = c.get(Calendar.MONTH);
		m++;
		setyear();
		setmonth();
		this.selclicklistener = selcl;
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void cancel(){
		this.mDialog.dismiss();
	}
	
	private void setyear(){
		year.setText(String.valueOf(y));
	}
	
	// 月份在1到12之间循环，不足两位时补0
	private void setmonth(){
		// Stepping past either end wraps: 13 becomes 1, 0 becomes 12, and 9 shows as "09". The
		// wrap leaves y unchanged; the year moves only through its own buttons.
		if(m>12)
			m=m-12;
		if(m<=0)
			m = 12;
		if(m<10)
			month.setText("0"+String.valueOf(m));
		else
		month.setText(String.valueOf(m));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			cancel();
			break;
		case R.id.ok:
			// setmonth has normalized m after every change, so the callback receives a value from
			// 1 to 12.
			selclicklistener.select(y,m);
			cancel();
			break;
		case R.id.monthaddbtn:
			m = m+1;
			setmonth();
			break;
		case R.id.monthdelbtn:
			m = m-1;
			setmonth();
			break;
		case R.id.yearaddbtn:
			y = y+1;
			setyear();
			break;
		case R.id.yeardelbtn:
			y=y-1;
			setyear();
			break;

		default:
			break;
		}
	}
	
	public  interface MonthSelListener{
		public void select(int y,int m);
	}

}
