/*
 * Lets the user tick company jobs in a list and delete all ticked ones on the server in one
 * request. The list comes from TempDataUtil when the screen is created. Tapping a row flips that
 * job's selection flag and recounts the number on the delete button, and the delete button sends
 * the ticked ids. On success the ticked jobs are dropped locally, and finish() clears the
 * TempDataUtil list and broadcasts a job-list change if anything was deleted.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyJobDeleteAdapter;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.util.TempDataUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CompanyJobDeleteActivity extends BaseCompatActivity {
	private XRecyclerView mRecyclerView;
	private TextView emptyView;
	private View emptyLayout;
	private TextView title;
	private TextView deletetxt;
	private ImageButton back;
	private ArrayList<CompanyJob> joblist;
	private CompanyJobDeleteAdapter adapter;
	private String company_id;
	/**
	 * Set only after a successful delete; finish() reads it to decide whether to send the job-list
	 * change broadcast.
	 */
	private boolean changed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_job_delete);
		// 获取数据源
		joblist = TempDataUtil.getInstance().getCompanyJobs();
		// A missing list becomes an empty one, so the adapter and the loops below never meet null
		// and the empty layout can show.
		if (joblist == null) {
			joblist = new ArrayList<CompanyJob>();
		}
		filllist();
	}

	@Override
	public void finish() {
		// Clears the list handed over through TempDataUtil on every exit, whether or not anything
		// was deleted.
		TempDataUtil.getInstance().setCompanyJobs(null);
		if (changed) {
			sendJoblistChangeBD();
		}
		super.finish();
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		deletetxt = (TextView) findViewById(R.id.deletetxt);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayout = findViewById(R.id.empty_layout);

	}

	@Override
	protected void getExras() {
		company_id = mIntent.getStringExtra("company_id");
	}

	@Override
	protected void setListener() {
		// title back
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		deletetxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除岗位
				deleteJob();
			}
		});
		
		
		
		emptyView.setText("╮(╯▽╰)╭暂无岗位哦~");
		mRecyclerView.setLoadingMoreEnabled(false);
		mRecyclerView.setPullRefreshEnabled(false);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setEmptyView(emptyLayout);

	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	private void filllist() {
		log_w("filllist  --");
		mRecyclerView.setVisibility(View.VISIBLE);
		mRecyclerView.refreshSuccess();
		// The adapter is built once around joblist and later calls only notify it, so joblist must
		// stay the same list object the adapter was given.
		if (adapter == null) {
			adapter = new CompanyJobDeleteAdapter(this, joblist,selListener);
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	private void deleteJob() {
		// Joins the ids of selected jobs with commas, e.g. selected ids 3 and 7 build "3,7," and
		// the trailing comma is dropped below, giving "3,7".
		StringBuilder builder = new StringBuilder();
		for(CompanyJob job : joblist){
			if(job.isSel()){
				builder.append(job.getId());
				builder.append(",");
			}
		}
		// With nothing selected no request is sent, and the deleteCharAt below would otherwise
		// fail on an empty builder.
		if(builder.length()==0){
			return;
		}
		builder.deleteCharAt(builder.length()-1);
		String ids = builder.toString();
		String url = addCompanyWebService("positions/delete");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("company_id", company_id);
		map.put("ids", ids);
		// Request id 508 is what the before, after, success and failure callbacks match on.
		getDataFromServer_OAuth(new HttpRequest(508, url, map) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<BaseResult>(json) {
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	@Override
	protected void callBeforeDataBack(HttpRequest tag) {
		int id = tag.getId();
		if (id == 508) {
			showProgressDialog("请稍候");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest tag) {
		int id = tag.getId();
		if (id == 508) {
			cancelProgressDialog();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest tag, BaseResult result) {
		int id = tag.getId();
		if (id == 508) {
			ToastUtil.showToast(mContext, "删除成功");
			// Removing through the iterator avoids the ConcurrentModificationException that list
			// removal inside a for-each loop would throw.
			for (Iterator<CompanyJob> iter = joblist.iterator(); iter.hasNext();) {
				CompanyJob job = iter.next();
				if (job.isSel()) {
					iter.remove();
				}
			}
			filllist();
			// Every selected job has just been removed, so the count resets to zero without
			// recounting.
			deletetxt.setText("删除岗位(0)");
			changed = true;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest tag, BaseResult result) {
		int id = tag.getId();
		if (id == 508) {
			ToastUtil.showToast(mContext, result.getMsg());
		}
	}
	private View.OnClickListener selListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageView selImage = (ImageView) v.findViewById(R.id.selimg);
			// The row view's tag must hold its CompanyJob, and the flag lives on that object, so
			// setDeletetxt can recount straight from joblist.
			CompanyJob job = (CompanyJob) v.getTag();
			if (job.isSel()) {
				job.setSel(false);
				selImage.setImageResource(R.drawable.sel_n);
			} else {
				job.setSel(true);
				selImage.setImageResource(R.drawable.sel_y);
			}
			setDeletetxt();
		}
	};
	private void setDeletetxt() {
		// Recounts from scratch on every toggle, e.g. two selected jobs give "删除岗位(2)".
		int count = 0;
		for (CompanyJob job : joblist) {
			if (job.isSel()) {
				count += 1;
			}
		}
		deletetxt.setText("删除岗位(" + count + ")");
	}
	private void sendJoblistChangeBD() {
		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(
				new Intent("org.lanvavo.dingwork.joblist.change"));
	}
}
