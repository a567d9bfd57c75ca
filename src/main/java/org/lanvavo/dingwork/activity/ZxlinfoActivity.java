/*
 * Opens a ZxlWorkFragment for one slice of the execution chart and titles the screen after that
 * slice. The activity fetches nothing itself, so its server callbacks are empty. getExras reads
 * the chart data, type and index from the intent. onCreate forwards them to the fragment as its
 * arguments, with the current user's id under "type1".
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingwork.BaseFragmentActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.PowerChart;
import org.lanvavo.dingwork.fragment.ZxlWorkFragment;

import xtom.frame.http.HttpRequest;

/**
 * The tasks behind one part of the execution chart: "type" 0 finished, 1 in progress, 2 overdue;
 * "index" 0 tasks the user gave, 1 tasks given to the user. The list is ZxlWorkFragment's.
 */
public class ZxlinfoActivity extends BaseFragmentActivity implements View.OnClickListener {
	private PowerChart powerchartdata;
	private int type;
	private int index;

	private ImageButton left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_zxlinfo);
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the one already added, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			ZxlWorkFragment fragment = new ZxlWorkFragment();
			Bundle args = new Bundle();
			// powerchartdata, type and index are set only in getExras; if it has not run by this
			// point they are null and 0 here.
			args.putString("type1", getCurrentUser().getId());
			args.putParcelable("powerchartdata", powerchartdata);
			args.putInt("type", type);
			args.putInt("index", index);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	@Override
	protected void getExras() {
		powerchartdata = mIntent.getParcelableExtra("powerchartdata");
		type = mIntent.getIntExtra("type", 0);
		// Both default to 0 when missing, which gives the "tasks the user gave, finished" view.
		index = mIntent.getIntExtra("index", 0);
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		// Any index other than 0 picks the second label. type is taken modulo 3, so type 4 gives 4
		// % 3 = 1 and the in-progress label.
		String[] kinds = { "已完成", "进行中", "已逾期" };
		((TextView) findViewById(R.id.text_title)).setText((index == 0 ? "我安排的" : "安排我的") + "·" + kinds[type % 3]);
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest taskInfo, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest taskInfo, BaseResult result) {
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
