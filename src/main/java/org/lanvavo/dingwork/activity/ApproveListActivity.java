/*
 * Shows a paged list of approval records loaded from the app server: a team or department view
 * with filters when a groupid extra is present, otherwise one user's approval history. Filter
 * choices are kept as lists of display labels. A popup of tag lists edits them, confirm copies the
 * adapter's selection back, and getApproveList turns the labels into numeric codes for the
 * request. current_page is shared by the loading listener and the HTTP callback: refresh sets it
 * to 0, load-more adds one, and a failed load-more takes it back. Local broadcasts change a listed
 * record's status or remove a closed record without reloading.
 */
package org.lanvavo.dingwork.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatUIContorlActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.ApprovejlRecyclerAdapter;
import org.lanvavo.dingwork.approve.adapter.GroupApproveTypeAdapter;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Approve;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.CalendarUtil;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.util.SearchLayoutController;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.CustomPopWindow;
import org.lanvavo.dingwork.view.pictimeview.MyDatePicker;

import xtom.frame.ActivityRegistry;
import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * Serves as the click listener for the four filter-bar cells and for the popup's backdrop, cancel,
 * confirm and date views, and onClick dispatches on the view id.
 */
public class ApproveListActivity extends BaseCompatUIContorlActivity implements View.OnClickListener{

	private ImageButton back, right;
	AppBarLayout app_bar;
	private TextView title; 
	private LinearLayout empty_layout;
	private LinearLayout poplayout;
	private TextView emptyview;
	private ProgressBar progressbar;
	private View popview;
	/**
	 * groupid and userid come from the intent in getExras. A non-empty groupid selects the
	 * filtered department endpoint; otherwise userid is sent as uid to the per-user endpoint. myid
	 * holds the signed-in user's id.
	 */
	private String groupid,userid,myid;
	@SuppressWarnings("unused")
	private List<Approve> approvelist=new ArrayList<>();
	/**
	 * Set in onCreate when the signed-in user is the user whose list is shown. gotoSearch reads it
	 * to decide whether to share the current list with the search screen.
	 */
	private boolean mylist=false;
	/**
	 * Page number sent with every request. Refresh resets it to 0, load-more increments it before
	 * the request, and a failed load-more decrements it again so the next attempt asks for the
	 * same page.
	 */
	private int current_page = 0;
	private int closeApprovePosition = -1;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver; 
	private IntentFilter mFilter;

	private ApprovejlRecyclerAdapter adapter;
	
	/**
	 * did is the department id sent with every group request: departmentid when the intent
	 * supplied one, otherwise groupid. departmentName is the label used to select that department
	 * by name.
	 */
	private String departmentid,did,departmentName;
	private ArrayList<NoteName> note_names;
	private View view;
	private TextView tvType,tvState,tvTime,tvShaixuan,tvDepartment,tvCancel,tvConfirm;
	private RelativeLayout rlSelectType,rlSelectState,rlSelectTime,rlSelectShaixuan;
	private CustomPopWindow popWindow;
	private RecyclerView recyclerViewTag,recyclerViewTag2;
	private TextView tvStartTime,tvEndTime;
	private LinearLayout llContainerFenlei,llContainerTime,llSelectContainer;
	private FlexboxLayoutManager flexboxLayoutManager;
	GroupApproveTypeAdapter groupApproveTypeAdapter;
	private GroupApproveTypeAdapter groupApproveTypeAdapter1;
	/**
	 * Option labels for each filter. Each matching select list below holds the labels currently
	 * chosen, and initSelectData seeds it with one default so the very first request already
	 * carries a value.
	 */
	ArrayList<String> typeDatas=new ArrayList<>();
	ArrayList<String> stateDatas=new ArrayList<>();
	ArrayList<String> timeDatas=new ArrayList<>();
	ArrayList<String> sxflDatas=new ArrayList<>();
	ArrayList<String> selectTypeDatas=new ArrayList<>();
	ArrayList<String> selectStateDatas=new ArrayList<>();
	ArrayList<String> selectTimeDatas=new ArrayList<>();
	/**
	 * Holds the chosen department label, a nickname or 全部. getSelectDepartmentId maps it back to a
	 * group id by matching nicknames in departlist.
	 */
	ArrayList<String> selectDepartDatas=new ArrayList<>();
	ArrayList<String> selectSxflDatas=new ArrayList<>();
	/**
	 * A custom date range chosen with the two pickers. While either value still holds its
	 * placeholder text, the preset in selectTimeDatas is used instead.
	 */
	private String selectStartTime="开始日期";
	private String selectEndTime="结束日期";
	String keyword="";
	/**
	 * The starting department, when one was passed in, plus every descendant group found by
	 * getDepartment, sorted by GroupUtil. It feeds the department tags and the nickname-to-id
	 * lookup.
	 */
	private ArrayList<Group> departlist = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approvelist);

		// When userid is null, equals returns false and mylist stays false.
		myid=getCurrentUser().getId();
		if(myid.equals(userid))
			mylist=true;
		
		// Both actions are routed to handleEvent. The receiver is registered with the local
		// broadcast manager here and unregistered in onDestroy.
		mFilter = new IntentFilter("org.lanvavo.dingwork.approve.deal");
		mFilter.addAction("org.lanvavo.dingwork.approve.close");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}

		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);

		// The note names are handed to the adapter when it is created on the first successful
		// load.
		note_names=getApplicationContext().getnote_names();
		// initSelectData runs before the first request because getApproveList reads did,
		// departlist and the default selections it sets up. initPopView runs before it so the
		// popup adapters exist before any filter cell is tapped.
		initSelectData();
		initPopView();
		getApproveList("刷新");
		
	}
	
	/**
	 * Fills the option and default-selection lists, then builds the department tree from the local
	 * group database for the team or for the given department.
	 */
	private void initSelectData() {
		ArrayList<Group> list;
		typeDatas.add("全部");
		typeDatas.add("请假");
		typeDatas.add("加班");
		typeDatas.add("换班");
		typeDatas.add("出差");
		typeDatas.add("采购");
		typeDatas.add("请款");
		typeDatas.add("报销");
		typeDatas.add("办公用品申请");
		typeDatas.add("用章申请");
		typeDatas.add("自由类型");
		selectTypeDatas.add("全部");
		stateDatas.add("全部");
		stateDatas.add("审批中");
		stateDatas.add("已通过");
		stateDatas.add("已拒绝");
		stateDatas.add("已撤回");
		selectStateDatas.add("全部");
		timeDatas.add("全部");
		timeDatas.add("最近7天");
		timeDatas.add("最近30天");
		timeDatas.add("最近1年");
		// The time filter starts at the 30-day preset, not 全部, so the first group request is
		// limited to that range.
		selectTimeDatas.add("最近30天");
		sxflDatas.add("全部");
		sxflDatas.add("我发起的");
		sxflDatas.add("由我审批");
		sxflDatas.add("抄送给我");
		selectSxflDatas.add("全部");
		tvTime.setText(selectTimeDatas.get(0));

		// Without a departmentid, the team itself is the root and 全部 is the default department.
		// With one, that department is the root: it is added to departlist and preselected by
		// name, and 全部 is not offered later.
		if (TextUtils.isEmpty(departmentid)) {
			did = groupid;
			selectDepartDatas.add("全部");
			list = GroupListDBClient.get(mappContext).selectDirectChildGroup(getCurrentUser().getId(),groupid);
			if(list!=null&&list.size()>0){
				getDepartment(list);
			}
		} else {
			did = departmentid;
			selectDepartDatas.add(departmentName);
			departlist.add(new Group(departmentid,departmentName));
			list = GroupListDBClient.get(mappContext).selectDirectChildGroup(getCurrentUser().getId(),departmentid);
			if(list!=null&&list.size()>0){
				getDepartment(list);
			}
		}
		// Sorting happens after the whole tree is collected, because getDepartment appends
		// descendants before their parents.
		GroupUtil.sortGrouplist(departlist);
	}

	/*
     * 递归查询所有子集
     */
	private void getDepartment(ArrayList<Group> list){
		// Depth-first walk with one database query per group. Each child's subtree is added before
		// the current level's list, so for a chain root→A→B the list gets B and then A before
		// sorting.
		for (int i = 0; i < list.size(); i++) {
			ArrayList<Group> list1 = GroupListDBClient.get(mappContext).selectDirectChildGroup(getCurrentUser().getId(),list.get(i).getGroup_id());
			if(list1!=null&&list1.size()>0){
				getDepartment(list1);
			}
		}

		departlist.addAll(list);
	}
	
	/**
	 * For the deal action, updates the status of the listed record whose id matches. For the close
	 * action, removes the record the adapter reports as closed. Both refresh the adapter in place
	 * without a server request.
	 */
	private void handleEvent(Intent intent) {

		String action = intent.getAction();
		if ("org.lanvavo.dingwork.approve.deal".equals(action)) {

			String approve_id = intent.getStringExtra("approve_id");
			String approve_status = intent.getStringExtra("approve_status");

			// If approve_id is null or not numeric, parseInt throws, id stays 0, and only a record
			// whose id is 0 would be matched.
			int id = 0;
			try {
				id = Integer.parseInt(approve_id);
			} catch (NumberFormatException ignored) {
			}

			if (approvelist != null && approvelist.size() > 0) {
				for (Approve note : approvelist) {
					// Stops at the first record with that id, so only one entry is updated even if
					// the list held duplicates.
					if (note.id == id) {
						note.setapprove_status(approve_status);
						adapter.notifyDataSetChanged();
						return;
					}
				}

			}

		} else if ("org.lanvavo.dingwork.approve.close".equals(action)) {

			// The adapter tracks which record was closed. Removal relies on List.remove finding
			// that same object in approvelist.
			Approve note = adapter.getCloseApprove();
			if (note != null) {
				approvelist.remove(note);
				adapter.notifyDataSetChanged();
				
				// The search/select layout stays visible only while records remain, and is hidden
				// once the last one is removed.
				if (approvelist != null && !approvelist.isEmpty()) {
					SearchLayoutController.getInstance().setSelectLayoutVisibility(getWindow(), true);
				}else {
					SearchLayoutController.getInstance().setSelectLayoutVisibility(getWindow(), false);
				}

			}
		}

	
	}
	
	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Builds the request for the current filters and page, then sends it. type is used as the
	 * request description, 刷新 for refresh or 加载更多 for load-more, and the callbacks branch on it to
	 * replace or append results.
	 */
	private void getApproveList(String type) {
		String url;
		HashMap<String, String> param = new HashMap<>();
		
        // Group mode sends every filter; user mode sends only the user ids and page, which matches
        // findView hiding the filter bar when there is no groupid.
        if (!isNull(groupid)) {
            url = "https://app-server.example/new/Approval/departmentData";
			param.put("user_id", getCurrentUser().getId());
			param.put("tid", groupid);
			param.put("did", did);
			param.put("cid", getSelectDepartmentId());
			param.put("type", getSelectType());
			param.put("status", getSelectState());
			// A complete custom range takes priority. Otherwise the first preset label decides the
			// range: 全部 sends 0 for both ends, and 最近7天 sends CalendarUtil.getOldDate(-7) to today
			// with dots replaced by dashes. An empty preset list sends empty strings.
			if (!"开始日期".equals(selectStartTime)&&!"结束日期".equals(selectEndTime)) {
				param.put("startime", selectStartTime);
				param.put("endtime", selectEndTime);
			} else if (selectTimeDatas.size() > 0) {
				if ("全部".equals(selectTimeDatas.get(0))) {
					param.put("startime", "0");
					param.put("endtime", "0");
				} else if ("最近7天".equals(selectTimeDatas.get(0))) {
					param.put("startime", CalendarUtil.getOldDate(-7).replace(".", "-"));
					param.put("endtime", CalendarUtil.getCurrentDay1().replace(".", "-"));
				} else if ("最近30天".equals(selectTimeDatas.get(0))) {
					param.put("startime", CalendarUtil.getOldDate(-30).replace(".", "-"));
					param.put("endtime", CalendarUtil.getCurrentDay1().replace(".", "-"));
				} else if ("最近1年".equals(selectTimeDatas.get(0))) {
					param.put("startime", CalendarUtil.getOldDate(-365).replace(".", "-"));
					param.put("endtime", CalendarUtil.getCurrentDay1().replace(".", "-"));
				}
			}else {
				param.put("startime","");
				param.put("endtime","");
			}
			param.put("metype", getSelectSxFl());
			param.put("keyword", keyword);
			param.put("page", String.valueOf(current_page));
		} else {
			url = "https://app-server.example/new/approval/getUserApprovalLists";
			param.put("user_id", getCurrentUser().getId());
			param.put("uid", userid);
			param.put("page", String.valueOf(current_page));
		}
		 			
			// The same HttpCallback handles refresh and load-more; request.getDescription() tells
			// them apart after the response arrives.
			getDataFromServer(url, param, type, new HttpCallback() {
				
				@Override
				public Object parse(JSONObject obj) throws DataParseException {
					return new NewResult<>(obj, Approve.class);
				}

				
				@Override
				public void onSuccess(HttpRequest request, NetResponse response) {
					NewResult<Approve> result = (NewResult<Approve>) response;
					List<Approve> list =result.getDatas();
					// On refresh, the indicator is stopped and load-more is re-enabled, since an
					// earlier empty page may have turned it off. The list contents are then
					// replaced with the first page.
					if ("刷新".equals(request.getDescription())) {
						
						mRecyclerView.refreshSuccess();
						mRecyclerView.setLoadingMoreEnabled(true);
						approvelist.clear();
						approvelist.addAll(list);
						String did = request.getParams().get("did");
						String type = request.getParams().get("type");
						String status = request.getParams().get("status");
						String startime = request.getParams().get("startime");
						String endtime = request.getParams().get("endtime");
						String metype = request.getParams().get("metype");
						// Reads back the parameters actually sent. If any is present and differs
						// from its neutral value (0, or -1 for status), the filtered-empty message
						// is used. On the user endpoint none of these keys exist, so the general
						// empty message applies there.
						if ((!TextUtils.isEmpty(did)&&!"0".equals(did))||(!TextUtils.isEmpty(type)&&!"0".equals(type))
								||(!TextUtils.isEmpty(status)&&!"-1".equals(status))||(!TextUtils.isEmpty(startime)&&!"0".equals(startime))
									||(!TextUtils.isEmpty(endtime)&&!"0".equals(endtime))
										||(!TextUtils.isEmpty(metype)&&!"0".equals(metype))) {
							emptyview.setText("未筛选到审批记录");
						} else {
							emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getString(R.string.approve_history)));
						}
						setListEmptyView();

					}

					// A non-empty page is appended. An empty page disables further load-more until
					// the next successful refresh.
					if ("加载更多".equals(request.getDescription())) {

						mRecyclerView.loadmoreComplete();
						if(list.size()>0){
							approvelist.addAll(list);
						}else{
							mRecyclerView.setLoadingMoreEnabled(false);
						}
					}

					// The adapter is created only on the first successful response and bound to
					// approvelist. After that, a change notification is enough because the list
					// instance never changes.
					if(adapter==null){
						adapter=new ApprovejlRecyclerAdapter(mContext, approvelist, myid,groupid);
						adapter.setnote_names(note_names);
						mRecyclerView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}

				
				@Override
				public void onFailure(HttpRequest request, NetResponse response) {
					// A failed load-more undoes the increment made in onLoadMore, so scrolling
					// again retries the same page rather than skipping it.
					ToastUtil.showToast(mContext, response.getMsg());
					if ("刷新".equals(request.getDescription())) {
						mRecyclerView.refreshFail();
					} else if ("加载更多".equals(request.getDescription())) {
						mRecyclerView.loadmoreComplete();
						current_page--;
					}
				}

				
				@Override
				public void onBefore() {
				}

				@Override
				public void onNetFailure(HttpRequest request) {
					super.onNetFailure(request);
				}

				
				@Override
				public void onAfter() {
					// The progress bar is hidden after every request ends, whether it succeeded or
					// failed.
					progressbar.setVisibility(View.GONE);
				}
			});
		}

	/**
	 * Joins the chosen labels with commas, then replaces each label with its code: ["我发起的","抄送给我"]
	 * gives "1,3" and ["全部"] gives "0". An empty selection gives an empty string.
	 */
	private String getSelectSxFl() {
		StringBuilder selectTimeStr = new StringBuilder();
		if (selectSxflDatas.size() > 0) {
			for (int i = 0; i < selectSxflDatas.size(); i++) {
				if (i == 0) {
					selectTimeStr.append(selectSxflDatas.get(i));
				} else {
					selectTimeStr.append("," + selectSxflDatas.get(i));
				}
			}
		}
		return selectTimeStr.toString().replace("全部","0").replace("我发起的","1").replace("由我审批","2").replace("抄送给我","3");
	}

	/**
	 * Same join-and-replace scheme, but 全部 maps to -1 and the four states map to 0–3, so
	 * ["已通过","已拒绝"] becomes "1,2".
	 */
	private String getSelectState() {
		StringBuilder selectTimeStr = new StringBuilder();
		if (selectStateDatas.size() > 0) {
			for (int i = 0; i < selectStateDatas.size(); i++) {
				if (i == 0) {
					selectTimeStr.append(selectStateDatas.get(i));
				} else {
					selectTimeStr.append("," + selectStateDatas.get(i));
				}
			}
		}
		return selectTimeStr.toString().replace("全部","-1").replace("审批中","0").replace("已通过","1").replace("已拒绝","2").replace("已撤回","3");
	}

	/**
	 * 类型：0=全部，1=请假，2=加班，3=换班，4=出差，5=采购，6=请款，7=报销，8=办公用品申请，9=用章申请，10=自由类型
	 */
	private String getSelectType() {
		// Labels become the codes listed above, so ["加班","自由类型"] becomes "2,10". Each replacement
		// target is a Chinese label, so digits written by earlier replacements are not changed by
		// later ones.
		StringBuilder selectTimeStr = new StringBuilder();
		if (selectTypeDatas.size() > 0) {
			for (int i = 0; i < selectTypeDatas.size(); i++) {
				if (i == 0) {
					selectTimeStr.append(selectTypeDatas.get(i));
				} else {
					selectTimeStr.append("," + selectTypeDatas.get(i));
				}
			}
		}
		return selectTimeStr.toString().replace("全部","0").replace("请假","1").replace("加班","2").replace("换班","3")
				.replace("出差","4").replace("采购","5").replace("请款","6").replace("报销","7").replace("办公用品申请","8")
				.replace("用章申请","9").replace("自由类型","10");
	}

	/**
	 * Only the first chosen label is used. 全部 gives "0", and any other label is matched against
	 * department nicknames, taking the first hit. An empty selection or an unmatched name gives an
	 * empty string.
	 */
	private String getSelectDepartmentId() {
		String id = "";
		if (selectDepartDatas.size() > 0) {
			if ("全部".equals(selectDepartDatas.get(0))) {
				id = "0";
			} else {
				for (int i = 0; i < departlist.size(); i++) {
					String ns = departlist.get(i).getNickname();
					if (selectDepartDatas.get(0).equals(ns)) {
						id = departlist.get(i).getGroup_id();
						break;
					}
				}
			}
		}
		return id;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
		switch (request.getId()) {

		case 221:
			NResult<Approve> nResult= (NResult<Approve>) result;
			List<Approve> list =nResult.getObjects();
			break;
		}
	}


	/**
	 * Only requests 216 and 217 report their server message as a toast; other failures are silent
	 * here.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 216:
			case 217:
				ToastUtil.showToast(mappContext, result.getMsg());
				break;
			default:
				break;
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		// Back always finishes this screen. It first starts FirstPageActivity, but only when
		// ActivityRegistry holds no instance of it.
		if(ActivityRegistry.findActivity(FirstPageActivity.class) == null)
			startActivity(new Intent(mContext, FirstPageActivity.class));
		finish();
		return true;
	}
	
	@Override
	protected void findView() {
		super.findView();
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		app_bar=(AppBarLayout) findViewById(R.id.app_bar);
		emptyview = (TextView) findViewById(R.id.emptyview);
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		empty_layout.setBackgroundColor(0xfff8f8f8);
		progressbar=(ProgressBar) findViewById(R.id.progressbar);
		tvType = (TextView) findViewById(R.id.tvType);
		rlSelectType = (RelativeLayout) findViewById(R.id.rlSelectType);
		tvState = (TextView) findViewById(R.id.tvState);
		rlSelectState = (RelativeLayout) findViewById(R.id.rlSelectState);
		tvTime = (TextView) findViewById(R.id.tvTime);
		rlSelectTime = (RelativeLayout) findViewById(R.id.rlSelectTime);
		tvShaixuan = (TextView) findViewById(R.id.tvShaixuan);
		rlSelectShaixuan = (RelativeLayout) findViewById(R.id.rlSelectShaixuan);
		llSelectContainer=(LinearLayout) findViewById(R.id.llSelectContainer);

		// Without a groupid the per-user endpoint takes no filters, so the filter bar is hidden.
		if (isNull(groupid)) {
			llSelectContainer.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InflateParams")
	private void initPopView() {
		// Inflated once and reused for all four filters; clickSelectType switches which sections
		// are visible and what the tag adapters show.
		popview = LayoutInflater.from(this).inflate(R.layout.pop_group_approve_select, null);
		poplayout = (LinearLayout) popview.findViewById(R.id.poplayout);
		recyclerViewTag = (RecyclerView)popview.findViewById(R.id.recyclerViewTag);
		tvDepartment = (TextView) popview.findViewById(R.id.tvDepartment);
		recyclerViewTag2 = (RecyclerView)popview.findViewById(R.id.recyclerViewTag2);
		llContainerFenlei = (LinearLayout) popview.findViewById(R.id.llContainerFenlei);
		tvStartTime = (TextView) popview.findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) popview.findViewById(R.id.tvEndTime);
		llContainerTime = (LinearLayout) popview.findViewById(R.id.llContainerTime);
		tvCancel = (TextView) popview.findViewById(R.id.tvCancel);
		tvConfirm = (TextView) popview.findViewById(R.id.tvConfirm);
		view = popview.findViewById(R.id.view);
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		view.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		// The popup is neither focusable nor closed by outside touches; it is dismissed by this
		// activity's own handlers: backdrop, cancel, confirm, or tapping the open filter cell
		// again.
		popWindow = new CustomPopWindow.PopupWindowBuilder(this)
				.setView(popview)
				.size(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
				.enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
				.setFocusable(false)
				.setOutsideTouchable(false)
				.create();

		// The first tag adapter starts empty and is shared by the type, state, time and department
		// filters. clickSelectType loads it with the options and current selection of whichever
		// filter is opened.
		ArrayList<String> list=new ArrayList<>();
		// Vertical scrolling is turned off for the wrapping tag layout inside the popup.
		flexboxLayoutManager = new FlexboxLayoutManager(mContext) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		recyclerViewTag.setLayoutManager(flexboxLayoutManager);
		groupApproveTypeAdapter = new GroupApproveTypeAdapter(mContext,list);
		recyclerViewTag.setAdapter(groupApproveTypeAdapter);

		FlexboxLayoutManager flexboxLayoutManager2 = new FlexboxLayoutManager(mContext) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		recyclerViewTag2.setLayoutManager(flexboxLayoutManager2);
		// The second tag adapter serves only the relation filter (sxflDatas), shown together with
		// departments under the 筛选 cell.
		groupApproveTypeAdapter1 = new GroupApproveTypeAdapter(mContext, sxflDatas);
		recyclerViewTag2.setAdapter(groupApproveTypeAdapter1);
	}

	@Override
	protected void getExras() {
		// All four extras may be absent. groupid decides the endpoint, and departmentid with
		// departmentName fixes the root department.
		groupid=mIntent.getStringExtra("groupid");
		userid=mIntent.getStringExtra("userid");
		departmentid = mIntent.getStringExtra("departmentid");
		departmentName = mIntent.getStringExtra("departmentName");
	}
	
	@Override
	protected void setListener() {
		title.setText(R.string.approve_history);
		right.setVisibility(View.GONE);
		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rlSelectType.setOnClickListener(this);
		rlSelectState.setOnClickListener(this);
		rlSelectTime.setOnClickListener(this);
		rlSelectShaixuan.setOnClickListener(this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		// Pull-to-refresh restarts from page 0, while load-more asks for the next page. Both go
		// through getApproveList, which tags the request with 刷新 or 加载更多.
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				current_page=0;
				getApproveList("刷新");
			}

			@Override
			public void onLoadMore() {
				current_page++;
				getApproveList("加载更多");
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlSelectType:
				clickSelectType(1);
				break;
			case R.id.rlSelectState:
				clickSelectType(2);
				break;
			case R.id.rlSelectTime:
				clickSelectType(3);
				break;
			case R.id.rlSelectShaixuan:
				clickSelectType(4);
				break;
			// Backdrop and cancel close the popup without applying anything; the select lists keep
			// their earlier values, so reopening shows the last confirmed choice. For the time
			// filter, the date pickers' text is reset to the placeholders.
			case R.id.view:
			case R.id.tvCancel:
				if (popWindow != null) {
					popWindow.dissmiss();
				}
				if (tvType.isSelected()) {
					tvType.setSelected(false);
				}else if (tvState.isSelected()) {
					tvState.setSelected(false);
				}else if (tvTime.isSelected()) {
					tvTime.setSelected(false);
					//重置时间选择
					tvStartTime.setText("开始日期");
					tvEndTime.setText("结束日期");
					setTimeTvColor(tvStartTime,"开始日期");
					setTimeTvColor(tvEndTime,"结束日期");
				}else if (tvShaixuan.isSelected()) {
					tvShaixuan.setSelected(false);
				}
				break;
			// Confirm copies the shared adapter's selection into the open filter's select list and
			// relabels its cell, showing the filter's own name when the result is 全部. It then
			// always reloads from page 0.
			case R.id.tvConfirm:
				if (popWindow != null) {
					popWindow.dissmiss();
				}
				if (tvType.isSelected()) {
					selectTypeDatas=groupApproveTypeAdapter.getSelectStrings();
					String content = listToString(selectTypeDatas);
					tvType.setText("全部".equals(content)?"类型":content);
					tvType.setSelected(false);
				}else if (tvState.isSelected()) {
					selectStateDatas=groupApproveTypeAdapter.getSelectStrings();
					String content = listToString(selectStateDatas);
					tvState.setText("全部".equals(content)?"状态":content);
					tvState.setSelected(false);
				}else if (tvTime.isSelected()) {
					//如果开始日期和结束日期都选择了，就取消其他时间的选择
					if ("开始日期".equals(tvStartTime.getText().toString().trim())||"结束日期".equals(tvEndTime.getText().toString().trim())) {
						selectStartTime="开始日期";
						selectEndTime="结束日期";
						selectTimeDatas=groupApproveTypeAdapter.getSelectStrings();
						String content = listToString(selectTimeDatas);
						tvTime.setText("全部".equals(content)?"发起日期":content);
						tvTime.setSingleLine(true);
					}else {
						selectStartTime=tvStartTime.getText().toString().trim();
						selectEndTime=tvEndTime.getText().toString().trim();
						selectTimeDatas.clear();
						tvTime.setSingleLine(false);
						tvTime.setText(selectStartTime + "\n" + selectEndTime);
					}
					tvTime.setSelected(false);
				}else if (tvShaixuan.isSelected()) {
					// Department tags exist only when departlist is non-empty, so otherwise the
					// earlier department choice is kept.
					if (departlist.size() > 0) {
						selectDepartDatas=groupApproveTypeAdapter.getSelectStrings();
					}
					selectSxflDatas=groupApproveTypeAdapter1.getSelectStrings();
					tvShaixuan.setSelected(false);
				}
				current_page=0;
				getApproveList("刷新");
				break;
			case R.id.tvStartTime:
				// Start dates cannot go below the fixed minimum passed here. An already chosen
				// start date opens as the picker's default.
				if ("开始日期".equals(tvStartTime.getText().toString().trim())) {
					onYearMonthDayPicker("开始日期","选择时间","","2020-01-01","");
				} else {
					onYearMonthDayPicker("开始日期","选择时间",tvStartTime.getText().toString().trim(),"2020-01-01","");
				}
				break;
			case R.id.tvEndTime:
				// The end picker needs a start date first, and it uses the chosen start date as
				// its minimum.
				if ("开始日期".equals(tvStartTime.getText().toString().trim())) {
					ToastUtil.showToast(mContext,"请先选择开始日期");
					return;
				}
				if ("结束日期".equals(tvEndTime.getText().toString().trim())) {
					onYearMonthDayPicker("结束日期","","",tvStartTime.getText().toString().trim(),"");
				}else {
					onYearMonthDayPicker("结束日期","",tvEndTime.getText().toString().trim(),tvStartTime.getText().toString().trim(),"");
				}
				break;
		}

	}
	/**
	 * 拼接多选tag
	 */
	public static String listToString(List<String> list) {
		StringBuilder result = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i < list.size() - 1) {
					result.append(list.get(i) + "/");
				} else {
					result.append(list.get(i));
				}
			}
		}
		return result.toString();
	}
	/**
	 * 1 类型 2 状态 3 时间 4 筛选
	 */
	private void clickSelectType(int position) {
		// The four cells' selected flags record which filter the popup is showing. At most one is
		// set at a time, and onClick reads it on confirm or cancel. Tapping the cell that is
		// already open clears its flag and closes the popup.
		boolean isShow = true;
		switch (position) {
			case 1:
				if (!tvType.isSelected()) {
					tvType.setSelected(true);
					tvState.setSelected(false);
					tvTime.setSelected(false);
					tvShaixuan.setSelected(false);
					recyclerViewTag.setVisibility(View.VISIBLE);
					tvDepartment.setVisibility(View.GONE);
					llContainerFenlei.setVisibility(View.GONE);
					llContainerTime.setVisibility(View.GONE);

					groupApproveTypeAdapter.setSelectStrings(selectTypeDatas);
					groupApproveTypeAdapter.setTags(typeDatas,false);
					groupApproveTypeAdapter.setOnClickListener(null);
				}else {
					tvType.setSelected(false);
					isShow = false;
				}
				break;
			case 2:
				if (!tvState.isSelected()) {
					tvType.setSelected(false);
					tvState.setSelected(true);
					tvTime.setSelected(false);
					tvShaixuan.setSelected(false);
					recyclerViewTag.setVisibility(View.VISIBLE);
					tvDepartment.setVisibility(View.GONE);
					llContainerFenlei.setVisibility(View.GONE);
					llContainerTime.setVisibility(View.GONE);

					groupApproveTypeAdapter.setSelectStrings(selectStateDatas);
					groupApproveTypeAdapter.setTags(stateDatas,false);
					groupApproveTypeAdapter.setOnClickListener(null);
				}else {
					tvState.setSelected(false);
					isShow = false;
				}
				break;
			case 3:
				if (!tvTime.isSelected()) {
					tvType.setSelected(false);
					tvState.setSelected(false);
					tvTime.setSelected(true);
					tvShaixuan.setSelected(false);
					recyclerViewTag.setVisibility(View.VISIBLE);
					tvDepartment.setVisibility(View.GONE);
					llContainerFenlei.setVisibility(View.GONE);
					llContainerTime.setVisibility(View.VISIBLE);
					//如果之前选择了时间，就不用刷新时间选择的控件了
					if (selectTimeDatas.size() == 0) {
						tvStartTime.setText(selectStartTime);
						tvEndTime.setText(selectEndTime);
						setTimeTvColor(tvStartTime,selectStartTime);
						setTimeTvColor(tvEndTime,selectEndTime);
					}
					groupApproveTypeAdapter.setSelectStrings(selectTimeDatas);
					groupApproveTypeAdapter.setTags(timeDatas,true);
					// Picking a preset clears any custom dates, so a preset and a date range are
					// not shown as chosen together.
					groupApproveTypeAdapter.setOnClickListener(new GroupApproveTypeAdapter.OnClickItemListener() {
						@Override
						public void clickItemListener(int position) {
							//如果筛选时间之前有选，就要重置一下时间选择器
							tvStartTime.setText("开始日期");
							tvEndTime.setText("结束日期");
							setTimeTvColor(tvStartTime,"开始日期");
							setTimeTvColor(tvEndTime,"结束日期");
						}
					});
				}else {
					tvTime.setSelected(false);
					isShow = false;
				}
				break;
			case 4:
				if (!tvShaixuan.isSelected()) {
					tvType.setSelected(false);
					tvState.setSelected(false);
					tvTime.setSelected(false);
					tvShaixuan.setSelected(true);
					tvDepartment.setVisibility(View.VISIBLE);
					llContainerFenlei.setVisibility(View.VISIBLE);
					llContainerTime.setVisibility(View.GONE);

					// Department tags appear only when there are departments. 全部 is offered only
					// when no fixed departmentid was given, which matches the default chosen in
					// initSelectData.
					if (departlist.size() > 0) {
						tvDepartment.setVisibility(View.VISIBLE);
						recyclerViewTag.setVisibility(View.VISIBLE);
						ArrayList<String> departsTemp = new ArrayList<>();
						if (TextUtils.isEmpty(departmentid)) {
							departsTemp.add("全部");
						}
						for (int i = 0; i < departlist.size(); i++) {
							String nickname = departlist.get(i).getNickname();
							departsTemp.add(nickname);
						}
						groupApproveTypeAdapter.setSelectStrings(selectDepartDatas);
						groupApproveTypeAdapter.setTags(departsTemp,true);
						groupApproveTypeAdapter.setOnClickListener(null);
					}else {
						tvDepartment.setVisibility(View.GONE);
						recyclerViewTag.setVisibility(View.GONE);
					}
					groupApproveTypeAdapter1.setSelectStrings(selectSxflDatas);
					groupApproveTypeAdapter1.setTags(sxflDatas,false);
					groupApproveTypeAdapter1.setOnClickListener(null);
				}else {
					tvShaixuan.setSelected(false);
					isShow = false;
				}
				break;
		}
		if (isShow) {
			// The popup opens directly below the filter bar.
			popWindow.showAsDropDown(llSelectContainer,0,0);
		}else {
			popWindow.dissmiss();
		}
	}

	/**
	 * 日期选择
	 */
	public void onYearMonthDayPicker(final String title, String describe,String defaultDate, String minDate, String maxDate) {
		Calendar toDayCalendar;
		// With no default, the reference date is today at midnight; hours, minutes and seconds are
		// cleared, but milliseconds are not.
		if (!isNull(defaultDate)) {
			toDayCalendar = BaseUtil.TransCalendar2(defaultDate);
		} else {
			toDayCalendar = Calendar.getInstance();
			//时分秒置0
			toDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
			toDayCalendar.set(Calendar.MINUTE, 0);
			toDayCalendar.set(Calendar.SECOND, 0);
		}
		int year = toDayCalendar.get(Calendar.YEAR);
		int month = toDayCalendar.get(Calendar.MONTH) + 1;
		int day = toDayCalendar.get(Calendar.DAY_OF_MONTH);

		MyDatePicker picker = new MyDatePicker(this);
		picker.setCanceledOnTouchOutside(true);
		picker.setUseWeight(true);
		if (!isNull(describe)) {
			picker.setTitleText(describe);
		}
		picker.setTopPadding(BaseUtil.dip2px(this,10));
		// With no maxDate the range ends today, and the reference is reset to the current time, so
		// the minDate check below compares against now. A maxDate is parsed by length as a date or
		// a full date-time, and the initial date is pulled back to it if later.
		if (isNull(maxDate)) {
			toDayCalendar = Calendar.getInstance();
			picker.setRangeEnd(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		} else {
			Calendar calendar = null;
			if (maxDate.length() == "2016-07-01".length()) {
				calendar = BaseUtil.TransCalendar2(maxDate);
			} else if (maxDate.length() == "2016-07-01 00:00:00".length()) {
				calendar = BaseUtil.TransCalendar3(maxDate);
			}
			if (calendar != null) {
				picker.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
				if (toDayCalendar.getTime().getTime() > calendar.getTime().getTime()) {
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH) + 1;
					day = calendar.get(Calendar.DAY_OF_MONTH);
				}
			}
		}

		// With no minDate the range starts on January 1 of the year before the initial year.
		// Otherwise it starts at minDate, and an initial date earlier than minDate is moved
		// forward to it.
		if (isNull(minDate)) {
			picker.setRangeStart(year - 1, 1, 1);
		} else {
			Calendar calendar = getCalendarFromTimeStr(minDate);
			picker.setRangeStart(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
			if (toDayCalendar.getTime().getTime() < calendar.getTime().getTime()) {
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
		}
		// A start picker opened with no previous value lands on the first day of the month.
		if ("开始日期".equals(title) && TextUtils.isEmpty(defaultDate)) {
			picker.setSelectedItem(year, month, 1);
		}else {
			picker.setSelectedItem(year, month, day);
		}
		picker.setResetWhileWheel(false);
		// The picked values are joined with dashes into the matching TextView and recoloured, so
		// the confirm logic sees a chosen date instead of a placeholder.
		picker.setOnDatePickListener(new MyDatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				if ("开始日期".equals(title)) {
					tvStartTime.setText(year+"-"+month+"-"+day);
					setTimeTvColor(tvStartTime,year+"-"+month+"-"+day);
				}else if ("结束日期".equals(title)) {
					tvEndTime.setText(year+"-"+month+"-"+day);
					setTimeTvColor(tvEndTime,year+"-"+month+"-"+day);
				}
			}
		});
		picker.show();
	}

	/**
	 * Placeholder text is shown in light grey, and a real date in a darker grey.
	 */
	private void setTimeTvColor(TextView textView,String text) {
		if ("开始日期".equals(text) || "结束日期".equals(text)) {
			textView.setTextColor(0xffAAAAAA);
		}else {
			textView.setTextColor(0xff555555);
		}
	}

	/**
	 * Chooses the parser by string length: 10 characters for a date, 19 for a date with seconds,
	 * 16 for a date with minutes. Any other length is parsed as year-month.
	 */
	private Calendar getCalendarFromTimeStr(String string) {
		if (string.length() == "2016-07-01".length()) {
			return BaseUtil.TransCalendar2(string);
		} else if (string.length() == "2016-07-01 00:00:00".length()) {
			return BaseUtil.TransCalendar(string);
		} else if (string.length() == "2016-07-01 00:00".length()) {
			return BaseUtil.TransCalendarFormat(string, "yyyy-MM-dd HH:mm");
		} else
			return BaseUtil.TransCalendarFormat(string, "yyyy-MM");
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		request.getId();
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Requests 216 and 217 hide the progress bar once they finish.
		switch (request.getId()) {
		case 216:
		case 217:
			progressbar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 去搜索页面
	 */
	private void gotoSearch() {
		Intent intent = new Intent(mappContext, SearchApproveActivity.class);
		if(!TextUtils.isEmpty(groupid))  {
			intent.putExtra("tid", groupid);
			intent.putExtra("did", did);
			intent.putExtra("cid", getSelectDepartmentId());
			intent.putExtra("type", getSelectType());
			intent.putExtra("state", getSelectState());
			if (!"开始日期".equals(selectStartTime)&&!"结束日期".equals(selectEndTime)) {
				intent.putExtra("startime", selectStartTime);
				intent.putExtra("endtime", selectEndTime);
			} else if (selectTimeDatas.size() > 0) {
				if ("全部".equals(selectTimeDatas.get(0))) {
					intent.putExtra("startime", "0");
					intent.putExtra("endtime", "0");
				} else if ("最近7天".equals(selectTimeDatas.get(0))) {
					intent.putExtra("startime", CalendarUtil.getOldDate(-7).replace(".", "-"));
					intent.putExtra("endtime", CalendarUtil.getCurrentDay1().replace(".", "-"));
				} else if ("最近30天".equals(selectTimeDatas.get(0))) {
					intent.putExtra("startime", CalendarUtil.getOldDate(-30).replace(".", "-"));
					intent.putExtra("endtime", CalendarUtil.getCurrentDay1().replace(".", "-"));
				} else if ("最近1年".equals(selectTimeDatas.get(0))) {
					intent.putExtra("startime", CalendarUtil.getOldDate(-365).replace(".", "-"));
					intent.putExtra("endtime", CalendarUtil.getCurrentDay1().replace(".", "-"));
				}
			}else {
				intent.putExtra("startime","");
				intent.putExtra("endtime","");
			}
			intent.putExtra("metype", getSelectSxFl());
		} else {
			if (mylist) {
				TempDataUtil.getInstance().setApproveArrayList(null);
			} else {
				intent.putExtra("userid", userid);
				TempDataUtil.getInstance().setApproveArrayList(approvelist);
			}
		}
		startActivity(intent);
	}


	@Override
	public void noNetWork() {
		super.noNetWork();
		mRecyclerView.refreshFail();
	}

}
