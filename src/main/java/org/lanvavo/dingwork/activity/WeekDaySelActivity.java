/*
 * Lets the user toggle which of seven weekdays a repeat applies to and hands the choice back to
 * the calling activity. The boolean array comes in through the intent extra "repeat_value". Each
 * of seven rows flips one entry and shows or hides its check image. Leaving by the back key or the
 * title back button returns the array as "sel_dayselinfo" with RESULT_OK. No server request is
 * sent from this class, so its network callbacks are empty.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;

import xtom.frame.http.HttpRequest;

/**
 * 每周重复日选择
 */
public class WeekDaySelActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private Button right;
	private TextView title;
	private View daylay_1;
	private View daylay_2;
	private View daylay_3;
	private View daylay_4;
	private View daylay_5;
	private View daylay_6;
	private View daylay_7;
	private ImageView sel_1;
	private ImageView sel_2;
	private ImageView sel_3;
	private ImageView sel_4;
	private ImageView sel_5;
	private ImageView sel_6;
	private ImageView sel_7;
	/**
	 * Index 0 belongs to daylay_1/sel_1 and index 6 to daylay_7/sel_7. The seven-false default is
	 * used only until getExras replaces it with the caller's array.
	 */
	private boolean[] dayselinfo = new boolean[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, because findView looks its ids up in this
		// layout.
		setContentView(R.layout.activity_weeksel);
		super.onCreate(savedInstanceState);
		// setselimg reads sel_1..sel_7 and dayselinfo, so it runs only after findView and getExras
		// have set them. Without this call, preselected days would show no check image.
		setselimg();
	}

	@Override
	public void onClick(View v) {
		// Example: if dayselinfo[2] is false, tapping daylay_3 sets it to true and makes sel_3
		// visible; a second tap undoes both. INVISIBLE hides the image but keeps its space, so the
		// row layout does not shift.
		switch (v.getId()) {
		case R.id.daylay_1:
			dayselinfo[0] = !dayselinfo[0];
			if (dayselinfo[0]) {
				sel_1.setVisibility(View.VISIBLE);
			} else {
				sel_1.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_2:
			dayselinfo[1] = !dayselinfo[1];
			if (dayselinfo[1]) {
				sel_2.setVisibility(View.VISIBLE);
			} else {
				sel_2.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_3:
			dayselinfo[2] = !dayselinfo[2];
			if (dayselinfo[2]) {
				sel_3.setVisibility(View.VISIBLE);
			} else {
				sel_3.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_4:
			dayselinfo[3] = !dayselinfo[3];
			if (dayselinfo[3]) {
				sel_4.setVisibility(View.VISIBLE);
			} else {
				sel_4.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_5:
			dayselinfo[4] = !dayselinfo[4];
			if (dayselinfo[4]) {
				sel_5.setVisibility(View.VISIBLE);
			} else {
				sel_5.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_6:
			dayselinfo[5] = !dayselinfo[5];
			if (dayselinfo[5]) {
				sel_6.setVisibility(View.VISIBLE);
			} else {
				sel_6.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_7:
			dayselinfo[6] = !dayselinfo[6];
			if (dayselinfo[6]) {
				sel_7.setVisibility(View.VISIBLE);
			} else {
				sel_7.setVisibility(View.INVISIBLE);
			}
			break;
		// The title back button goes through onKeyBack, so it returns the selection exactly as the
		// hardware back key does.
		case R.id.button_title_left: {
			onKeyBack();
			break;
		}
		}
	}

	/**
	 * Makes each check image match its array entry: true gives VISIBLE, false gives INVISIBLE. It
	 * is the same mapping onClick applies to one row after a toggle.
	 */
	private void setselimg() {
		if (dayselinfo[0]) {
			sel_1.setVisibility(View.VISIBLE);
		} else {
			sel_1.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[1]) {
			sel_2.setVisibility(View.VISIBLE);
		} else {
			sel_2.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[2]) {
			sel_3.setVisibility(View.VISIBLE);
		} else {
			sel_3.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[3]) {
			sel_4.setVisibility(View.VISIBLE);
		} else {
			sel_4.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[4]) {
			sel_5.setVisibility(View.VISIBLE);
		} else {
			sel_5.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[5]) {
			sel_6.setVisibility(View.VISIBLE);
		} else {
			sel_6.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[6]) {
			sel_7.setVisibility(View.VISIBLE);
		} else {
			sel_7.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * These callbacks stay empty because this screen never starts a request.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		// Every exit through this method reports RESULT_OK with the current array, even when
		// nothing was toggled, so the caller cannot tell cancel from confirm.
		Intent intent = new Intent();
		intent.putExtra("sel_dayselinfo", dayselinfo);
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		daylay_1 = findViewById(R.id.daylay_1);
		daylay_2 = findViewById(R.id.daylay_2);
		daylay_3 = findViewById(R.id.daylay_3);
		daylay_4 = findViewById(R.id.daylay_4);
		daylay_5 = findViewById(R.id.daylay_5);
		daylay_6 = findViewById(R.id.daylay_6);
		daylay_7 = findViewById(R.id.daylay_7);
		sel_1 = (ImageView) findViewById(R.id.sel_1);
		sel_2 = (ImageView) findViewById(R.id.sel_2);
		sel_3 = (ImageView) findViewById(R.id.sel_3);
		sel_4 = (ImageView) findViewById(R.id.sel_4);
		sel_5 = (ImageView) findViewById(R.id.sel_5);
		sel_6 = (ImageView) findViewById(R.id.sel_6);
		sel_7 = (ImageView) findViewById(R.id.sel_7);
	}

	@Override
	protected void getExras() {
		// If the intent has no "repeat_value" extra, getBooleanArrayExtra returns null and the
		// default array is replaced. The code indexes entries 0 to 6, so the caller's array needs
		// at least seven entries.
		dayselinfo = mIntent.getBooleanArrayExtra("repeat_value");
	}

	@Override
	protected void setListener() {
		title.setText("重复");
		// The right title button is hidden but keeps its space, so the title text stays in the
		// same place.
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		daylay_1.setOnClickListener(this);
		daylay_2.setOnClickListener(this);
		daylay_3.setOnClickListener(this);
		daylay_4.setOnClickListener(this);
		daylay_5.setOnClickListener(this);
		daylay_6.setOnClickListener(this);
		daylay_7.setOnClickListener(this);
	}
}
