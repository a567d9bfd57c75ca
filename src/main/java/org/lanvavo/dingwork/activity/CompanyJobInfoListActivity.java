/*
 * Shows a list of CompanyJob entries taken from TempDataUtil's shared holder in a vertical
 * recycler view, with no server request of its own for the list. onCreate stores that list and
 * calls filllist, which binds it to a CompanyJobInfoAdapter. setListener turns off both
 * pull-to-refresh and load-more and wires the back button and the search field. Server failures
 * are shown as toasts.
 */
package org.lanvavo.dingwork.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyJobInfoAdapter;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class CompanyJobInfoListActivity extends BaseCompatUIContorlActivity {

	private OptionPopupMenu_New mPopupMenu;
	private ArrayList<CompanyJob> joblist;
	private Group groupinfo;
	private CompanyJobInfoAdapter adapter;
	private TextView emptyView;
	private View emptyLayout;
	private ProgressBar progressbar;

	private TextView title;
	private ImageButton back;
	private ImageButton right;

	private boolean right_add = false;

	@Override
	protected void getExras() {
		groupinfo = getIntent().getParcelableExtra("groupinfo");
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_joblnfolist);
		barLayout.setVisibility(View.GONE);
		// The list is read from TempDataUtil's shared holder, not from the intent, so another
		// screen must have stored it before this one opens.
		joblist =TempDataUtil.getInstance().getCompanyJobs();
		filllist();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * This depends on mRecyclerView and progressbar already being assigned by findView; otherwise
	 * it throws a NullPointerException. The first call creates the adapter around joblist, and any
	 * later call only redraws the same adapter.
	 */
	private void filllist() {
		log_w("filllist  --");
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		// refreshSuccess clears the recycler's refresh state even though no refresh was started
		// here.
		mRecyclerView.refreshSuccess();
		if (adapter == null) {
			adapter = new CompanyJobInfoAdapter(this, joblist);
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// No request id is handled on success, so every success result is ignored.
		switch (request.getId()) {
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		// For request 331 the server message is toasted even when it is empty. The default branch
		// toasts only a non-empty message.
		case 331:
			ToastUtil.showToast(mContext, result.getMsg());
			break;
		default:
			if (!isNull(result.getMsg()))
				ToastUtil.showToast(mContext, result.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int error, int id) {
		switch (id) {
		default:
			super.callBackForGetDataFailed(error, id);
			break;
		}
	}

	@Override
	protected void findView() {
		super.findView();
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayout = findViewById(R.id.empty_layout);
		// The recycler shows emptyLayout in place of the list whenever the adapter has no items.
		mRecyclerView.setEmptyView(emptyLayout);

		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		hideTopTextShowEdit();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title.setText("岗位详情");
		// The right title button stays hidden, so this screen offers no add or delete menu.
		right.setVisibility(View.GONE);

		// Load-more and pull-to-refresh are both off, because the data is a fixed local list and
		// not paged from a server.
		mRecyclerView.setLoadingMoreEnabled(false);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setPullRefreshEnabled(false);


		// Every edit to the search field passes its full current text to filterData.
		exittxt.addTextChangedListener(watcher);
	}
	
	@Override
	public void noNetWork() {
		super.noNetWork();
		// This marks the recycler's refresh as failed so its indicator does not stay in the
		// loading state.
		mRecyclerView.refreshFail();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	private void filterData(String filterStr) {
		
 
	}


}
