/*
 * Second level of the picker. It requests the children of "parentid" (request id 386) through
 * CompanyTypeActivity.getIndustryList and lists them in a CompanyTypeTwoAdapter subclass. Each
 * time a finger lifts over a row, the subclass records that row's position in selected. The
 * confirm text starts hidden and appears once the adapter calls setRightVisible. Tapping it
 * resolves the chosen row with getSelected. If that row lies inside types, the parent name and the
 * row's name return with RESULT_OK.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyTypeTwoAdapter;
import org.lanvavo.dingwork.entity.Industry;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Sub-industries of one industry ("parentid", "typename"): tapping one ticks it and shows
 * "确定", which returns "indutryone" (the industry) and "indutrytwo" (the sub-industry).
 */
public class CompanyTypeTwoActivity extends BaseActivity implements View.OnClickListener {
	private String parentid;
	private String typename;
	/**
	 * Passed to the adapter and used by getSelected. When no row has been touched and no tick is
	 * showing on screen, it makes the first row the choice.
	 */
	private boolean haveindutry;
	private String indutrytwo;

	private ImageButton left;
	private TextView right;
	private ListView listView;

	/**
	 * Replaced by each successful reply; the position from getSelected is checked against its size
	 * before use.
	 */
	private ArrayList<Industry> types = new ArrayList<Industry>();
	/**
	 * Stays -1 until a row receives ACTION_UP; it holds an adapter position, not a child index.
	 */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_companytype);
		super.onCreate(savedInstanceState);
		// Request id 386 keeps this reply apart from the first level's 385.
		CompanyTypeActivity.getIndustryList(this, parentid, 386);
	}

	@Override
	protected void getExras() {
		parentid = mIntent.getStringExtra("parentid");
		typename = mIntent.getStringExtra("typename");
		haveindutry = mIntent.getBooleanExtra("haveindutry", false);
		indutrytwo = mIntent.getStringExtra("indutrytwo");
		if (indutrytwo == null) {
			indutrytwo = "";
		}
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (TextView) findViewById(R.id.txt_title_right1);
		listView = (ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.text_title)).setText(typename);
		right.setText("确定");
		right.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	/**
	 * Called by the adapter when a row is ticked.
	 */
	public void setRightVisible() {
		right.setVisibility(View.VISIBLE);
	}

	/**
	 * The ticked row: the last one touched, else the row whose tick is showing.
	 */
	private int getSelected() {
		if (selected >= 0) {
			return selected;
		}
		// Only rows on screen are children of the list view, so a tick on a row scrolled out of
		// view is not found here. getPositionForView maps a child back to its adapter position:
		// with row 5 as the first visible child, child 0 maps to position 5.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			View check = row.findViewById(R.id.ct_check);
			if (check != null && check.getVisibility() == View.VISIBLE) {
				return listView.getPositionForView(row);
			}
		}
		// Fallback: if an industry was already set on arrival and rows exist, the first row counts
		// as chosen. Otherwise -1 is returned and the confirm tap does nothing.
		return haveindutry && !types.isEmpty() ? 0 : -1;
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == right) {
			int position = getSelected();
			// Guards both the -1 result and a position left over from an older, longer list.
			if (position < 0 || position >= types.size()) {
				return;
			}
			Intent data = new Intent();
			data.putExtra("indutryone", typename);
			data.putExtra("indutrytwo", types.get(position).getName());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		ArrayList<Industry> list = ((MResult<Industry>) result).getObjects();
		types = list == null ? new ArrayList<Industry>() : list;
		listView.setAdapter(new CompanyTypeTwoAdapter(this, types, haveindutry, indutrytwo) {
			@Override
			public View getView(final int position, View view, ViewGroup parent) {
				View row = super.getView(position, view, parent);
				row.findViewById(R.id.ct_layout).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only the lift is recorded. Returning false leaves the event to the row's
						// other handlers, so normal taps on the row still work.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							selected = position;
						}
						return false;
					}
				});
				return row;
			}
		});
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		ToastUtil.showToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}
}
