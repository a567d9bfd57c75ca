/*
 * Lists the positions (CompanyJob) of a group node, or of a company when type is 1, fetched with
 * request 504. In choose mode (type 1), tapping a job assigns the uids in seluids to it with
 * request 507. onCreate resolves company_id and the user's role from local databases, loads the
 * list and registers for the local "org.lanvavo.dingwork.joblist.change" broadcast, which triggers
 * a reload. A successful 507 sends that same broadcast, so open list screens reload. After each
 * load, the "0" entry is moved to the front and renamed, and filllist or filterData decide whether
 * it is shown. Admins and leaders get a menu to add jobs, or to delete them through TempDataUtil.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyJobAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.CompanyJob;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * 岗位列表
 * 
 * 
 */
public class CompanyJobListActivity extends BaseCompatUIContorlActivity {
	
	/**
	 * Request code checked in onActivityResult.
	 */
	public static final int CHOSE_AND_ADD_USERS = 1; // 选
	
	private OptionPopupMenu_New mPopupMenu;
	private ArrayList<CompanyJob> joblist;
	private ArrayList<CompanyJob> realJoblist;
	private Group groupinfo;
	private CompanyJobAdapter adapter;
	private TextView emptyView;
	private View emptyLayout;
	private ProgressBar progressbar;

	private TextView title;
	private ImageButton back;
	private ImageButton right;
	private String groupid;	
	/**
	 * In choose mode this is sent as company_id, otherwise as node_id (see getJobList).
	 */
	private String groupidstr;	
	private String company_id;
	/**
	 * 0 (the default when the extra is missing) means browse mode. 1 means choose mode, where
	 * tapping a job assigns seluids to it.
	 */
	private int type ;
	private String seluids;
	/**
	 * The last search text. It is null until the user types, which filterData treats as no filter.
	 */
	private String filterStr;
	private ArrayList<CompanyJob> filterDateList;
	/**
	 * A role string. showright shows the menu only for "admin" or "leader".
	 */
	private String my_admin_flag;
	private final int ADD_DEPART_RESULT = 1;
	private final int DEL_DEPART_RESULT = 2;
	private boolean right_add = false;
 
	@Override
	protected void getExras() {
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		groupidstr = mIntent.getStringExtra("groupid");
		type=mIntent.getIntExtra("type", 0);
		seluids = mIntent.getStringExtra("seluids");
	}
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_joblist);
		// If no local group row matches groupidstr for the login user, company_id stays null and
		// getRole is called with null.
		Group mgroup=GroupListDBClient.get(mappContext).select(groupidstr,getLoginUser().getId());
		if(mgroup!=null){
			company_id=mgroup.getCompany_id();
		}
		String uid=getLoginUser().getId();
		my_admin_flag=AllUserDBClient.get(mContext, uid).getRole(uid, company_id);
		// The first load is requested before the broadcast receiver is registered.
		getJobList();

		mFilter = new IntentFilter("org.lanvavo.dingwork.joblist.change");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		// The receiver is registered on the application-context manager, so onDestroy must
		// unregister it.
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * Walks up the parent chain starting at parentId and appends each group id it finds. Example:
	 * A (parent "0"), B (parent A) and C (parent B), called with C, gives [C, B, A]. It stops when
	 * an id is not found in groupList, or when the parent id is empty or "0".
	 */
	private void addParentGroupId(ArrayList<Group> groupList,ArrayList<String> idList,String parentId){
		if(groupList == null || groupList.size() == 0){
			return;
		}
		
		String p_gid = null;
		
		// This is a linear search, so each level scans the whole list until it finds a match.
		for (Group g : groupList) {
			if(g.getGroup_id().equals(parentId)){
				idList.add(g.getGroup_id());
				p_gid = g.getParent_id();
				break;
			}
		}
		
		if(!isNull(p_gid)&&!"0".equals(p_gid)){
			addParentGroupId(groupList, idList, p_gid);
		}
	}

	private void handleEvent(Intent intent) {
		if ("org.lanvavo.dingwork.joblist.change".equals(intent.getAction())) {
			// The spinner is shown again while the list is refetched, and the 504 callbacks hide
			// it.
			progressbar.setVisibility(View.VISIBLE);
			getJobList();
		}
	}

	@Override
	protected void onDestroy() {
		// Guarded so that a destroy before registration does not call unregister with nulls.
		if(broadcastManager!=null&&mReceiver!=null){
			broadcastManager.unregisterReceiver(mReceiver);
		}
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

	private void filllist() {
		log_w("filllist  --");
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();
		if(type == 1){
			// In choose mode (type 1) the leading "0" entry is dropped so it cannot be picked.
			// Otherwise the leading "0" entry is dropped when it has no uids, which hides an empty
			// unassigned entry.
			if(joblist!=null&&joblist.size()>0&&joblist.get(0).getId().equals("0")){
				joblist.remove(0);
			}
		}else{
			if(joblist!=null&&joblist.size()>0&&"0".equals(joblist.get(0).getId())&&isNull(joblist.get(0).getUids())){
				joblist.remove(0);
			}
		}
		// The adapter is built once, together with the job click listener. Later calls hand it the
		// current joblist.
		if (adapter == null) {
			adapter = new CompanyJobAdapter(this, joblist,type);
			adapter.setJobClickListener(jobClickListener);
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.setJoblist(joblist);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 504:
			// joblist is replaced by the newly parsed list and then put in the order that
			// GroupUtil.sortJoblist gives.
			joblist = ((GResult<CompanyJob>) result).getObjects();
			GroupUtil.sortJoblist(joblist);
			// index counts entries up to the first one with id "0". If none matches, flag stays
			// false and nothing moves.
			int index = 0;
			boolean flag = false;
			if(joblist!=null&&joblist.size()>0){
				for (CompanyJob j : joblist) {
					if(j.getId().equals("0")){
						flag= true;
						break;
					}
					index++;
				}
				
			}
			// Example: ids [5, 0, 7] give index 1, and the list becomes [0, 5, 7] with the "0"
			// entry renamed. A "0" entry already at position 0 is left as it is and not renamed.
			if(flag&&index>0){
				CompanyJob j=joblist.get(index);
				joblist.remove(index);
				j.setName("未定岗成员");
				joblist.add(0, j);
			}
			
			progressbar.setVisibility(View.GONE);
			mRecyclerView.refreshSuccess();
			// The first load goes through filllist, which creates the adapter. Later loads go
			// through filterData, so the current search text is applied again to the fresh list.
			if (adapter == null) {
				filllist();
			} else {
				filterData();
			}
			// The right button can appear only after the first load, because setListener hides it.
			showright();
			break;
		case 507:
			ToastUtil.showToast(mContext, "设置成功!");
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(mappContext);
			Intent joblist = new Intent("org.lanvavo.dingwork.joblist.change");
			// This instance's own receiver also gets the broadcast, but finish() follows straight
			// after.
			broadcastManager.sendBroadcast(joblist);
			finish();
			// The member-selection screen that led here is finished as well.
			ActivityRegistry.finishActivity(CompanySelMemberActivity.class);
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 504:
			// On a 504 failure the spinner is hidden and the refresh is marked failed, so the list
			// does not stay in the loading state.
			progressbar.setVisibility(View.GONE);
			mRecyclerView.refreshFail();
			ToastUtil.showToast(mContext, result.getMsg());
			break;
		case 507:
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
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});

		emptyView.setText("╮(╯▽╰)╭暂无岗位哦~");
		 
		right.setVisibility(View.GONE);
		// Only choose mode overrides the title. Otherwise the layout's title stays.
		if(type == 1){
			title.setText("选择岗位");
		}
		
		mRecyclerView.setLoadingMoreEnabled(false);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		// Pull-to-refresh re-runs getJobList. onLoadMore does nothing because load-more is
		// disabled.
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				progressbar.setVisibility(View.VISIBLE);
				getJobList();
			}

			@Override
			public void onLoadMore() {

			}
		});

 
		exittxt.addTextChangedListener(watcher);
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Only request 507 shows a progress dialog, but callAfterDataBack cancels the dialog for
		// both 504 and 507.
		switch (request.getId()) {
		case 507:
			showProgressDialog("请稍候");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 504:
		case 507:
			cancelProgressDialog();
			break;
		}
	}
	
	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			// Opened without "jobid", unlike the tap on an existing job, so the next screen gets
			// no job to edit.
			Intent intent = new Intent(mContext, CompanyJobInfoActivity.class);
			intent.putExtra("groupidstr", groupidstr);
			intent.putExtra("my_admin_flag", my_admin_flag);
			startActivity(intent);
 
		}
	};
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			// The "0" entry is left out, so the delete screen gets only real positions. The list
			// is handed over through TempDataUtil, not through the intent.
			realJoblist=new ArrayList<CompanyJob>();
			if(null!=joblist&&0<joblist.size()){
				for (CompanyJob j : joblist) {
					if(!j.getId().equals("0")){
						realJoblist.add(j);
					}
				}
			}
			if(realJoblist.size() == 0){
				ToastUtil.showToast(mContext, "现在还没有岗位!");
			}else{
				Intent intent = new Intent(mContext, CompanyJobDeleteActivity.class);
				TempDataUtil.getInstance().setCompanyJobs(realJoblist);
				intent.putExtra("company_id", company_id);
				startActivity(intent);
			}
		}
	};
	
	private void showPopupMenu() {
		// The popup is built once. Its listeners are attached again each time before it is shown.
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(CompanyJobListActivity.this,
					2);
			mPopupMenu.setoptiontxt_1("新增岗位");
			mPopupMenu.setoptiontxt_2("删除岗位");

		}
		mPopupMenu.setop1lisner(addListener);
		mPopupMenu.setop2lisner(deleteListener);
		// The popup drops down under the right title button, raised by 20 pixels.
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	private View.OnClickListener jobClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold its CompanyJob, or this cast fails.
			CompanyJob job = (CompanyJob) v.getTag();
			// The "0" entry opens member selection with its uids, even in browse mode.
			if("0".equals(job.getId())){
				Intent intent = new Intent(mContext,CompanySelMemberActivity.class);
				intent.putExtra("groupidstr", groupidstr);
				intent.putExtra("my_admin_flag", my_admin_flag);
				intent.putExtra("uids",job.getUids());
				startActivity(intent);
			}else if(type == 1){
				adduserToJob(job.getId());
			}else{
				// status 1 together with jobid opens the existing job, unlike addListener, which
				// sends neither.
				Intent intent = new Intent(mContext, CompanyJobInfoActivity.class);
				intent.putExtra("jobid", job.getId());
				intent.putExtra("groupidstr", groupidstr);
				intent.putExtra("status", 1);
				intent.putExtra("uids", job.getUids());
				intent.putExtra("my_admin_flag", my_admin_flag);
				startActivity(intent);
			}
		}
	};
	
	private void showright() {
		// Choose mode never offers the add or delete menu, whatever the role.
		if(type == 1){
			right.setVisibility(View.GONE);
			return;
		}
		
		if("admin".equals(my_admin_flag)||"leader".equals(my_admin_flag)){
			right.setImageResource(R.drawable.more_option);
			right.setVisibility(View.VISIBLE);
		}else{
			right.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored before the request code is checked.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		 
		case CHOSE_AND_ADD_USERS:
			if(data!=null){
				String name = data.getStringExtra("newname");
			}
			break;
 
		}
	}
	
	private void getJobList() {
		String apis = "";
		HashMap<String, String> params = new HashMap<String, String>();
		// Choose mode asks for all positions of the company, while browse mode asks for the
		// positions of one node together with their employees.
		if(type == 1)
		{
			apis = "positions/company";
			params.put("company_id", groupidstr);
		}else{
			apis = "positions/employees";
			params.put("node_id", groupidstr);
		}
		String url = addCompanyWebService(apis);
		// dx_get=1 is sent in both modes.
		params.put("dx_get", "1");
		getDataFromServer_OAuth(new HttpRequest(
				504, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				// Each JSON item becomes a CompanyJob, and the result reaches
				// callBackForServerSucess under id 504.
				return new GResult<CompanyJob>(json) {
					@Override
					public CompanyJob parse(JSONObject json)
							throws DataParseException {
						return new CompanyJob(json);
					}
				};
			}
		});
	}
	
	private void adduserToJob(String job_id) {
		// This uses the same endpoint as the browse-mode list, but sends the job id and uids, and
		// the result comes back under id 507.
		String url = addCompanyWebService("positions/employees");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", job_id);
		// seluids comes from the intent extra and is null if the caller did not supply it.
		params.put("uids", seluids);
		getDataFromServer_OAuth(new HttpRequest(
				507, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The text is stored first, because filterData reads filterStr rather than taking it
			// as an argument.
			filterStr = s.toString();
			filterData();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	
	/**
	 * With no search text the adapter gets joblist itself, after dropping a leading "0" entry (in
	 * browse mode only when it has no uids). With text it gets a new list of matching jobs that
	 * never includes the "0" entry.
	 * Nothing is redrawn until the adapter exists.
	 */
	private void filterData() {
		filterDateList = new ArrayList<CompanyJob>();
		filterDateList.clear();
		if (TextUtils.isEmpty(filterStr)) {
			if(type == 1){
				if(joblist!=null&&joblist.size()>0&&joblist.get(0).getId().equals("0")){
					joblist.remove(0);
				}
			}else{
				if(joblist!=null&&joblist.size()>0&&"0".equals(joblist.get(0).getId())&&isNull(joblist.get(0).getUids())){
					joblist.remove(0);
				}
			}
			
			// With no filter, the adapter shares joblist itself, so the "0" entry removed above is
			// also gone from joblist.
			filterDateList = joblist;
			emptyView.setText("╮(╯▽╰)╭暂无岗位哦~");
		} else {
			emptyView.setText(R.string.nosearch_content);
			filterDateList.clear();
			if (joblist != null) {
				for (CompanyJob job : joblist) {
					if("0".equals(job.getId())){
						
					}else{
						// This is a case-sensitive substring test. Example: "ad" matches "Lead
						// admin" but not "Admin".
						if (job.getName().indexOf(filterStr.toString()) != -1) {
							filterDateList.add(job);
					    }
					}
				}
			}
		}
		// The empty view is set again so the recycler keeps using emptyLayout after the empty text
		// has changed.
		mRecyclerView.setEmptyView(emptyLayout);
		if (adapter != null) {
			adapter.setJoblist(filterDateList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// This marks the refresh as failed so the pull-to-refresh indicator stops.
		mRecyclerView.refreshFail();
	}

}
