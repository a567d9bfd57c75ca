/*
 * Lists the active approval flow types of a group and starts a new approval from the one the user
 * taps. onCreate works out the user's highest role across the group and all its parent groups from
 * the local database, then loads the types and reloads them whenever an ApproveType is posted on
 * "event_approve_type_change". A tap on a type asks the server first and only opens
 * SendApproveNewActivity if that succeeds. The right title button checks purchase status on the
 * server and, together with the role, picks either the type manager screen or an intro web page.
 */
package org.lanvavo.dingwork.approve.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.NewBaseResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.CommonWebActivity;
import org.lanvavo.dingwork.activity.SendApproveNewActivity;
import org.lanvavo.dingwork.approve.adapter.ApproveTypeAdapter;
import org.lanvavo.dingwork.approve.data.ApproveStatus;
import org.lanvavo.dingwork.approve.data.ApproveType;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;

import rx.functions.Action1;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

public class ApproveTypeListActivity extends BaseCompatActivity implements View.OnClickListener {

	private RecyclerView recyclerView;
	private ImageButton back;
	private TextView title;
	private ProgressBar progressbar;
	private View emptytxt;
	private Group groupinfo;
	private ImageButton right;
	private boolean fromgroup = false;
	private String entry;
	private SimpleUser user;
	private int chat_type;
	private String chat_targetId;
	private int from;

	ApproveTypeAdapter approveTypeAdapter;
	/**
	 * Highest role of the current user over the group and its parent groups, computed once in
	 * onCreate; getisBuyed uses it to decide who may open the manager screen.
	 */
	private String role;
	private GroupListDBClient mGroupClient;
	private ApproveStatus approveStatus;
	/**
	 * Unfiltered list from the last successful load; setAdapter filters it.
	 */
	private List<ApproveType> getted_types;
	private ApproveType selApproveType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_type_activity);

		LinearLayoutManager mManager = new LinearLayoutManager(this);
		mManager.setOrientation(OrientationHelper.VERTICAL);
		recyclerView.setLayoutManager(mManager);

		String user_id = getCurrentUser().getId();
		// Filled with the group id followed by each parent id up the chain, and used to look up
		// the role.
		ArrayList<String> all_parent_tids = new ArrayList<>();
		ArrayList<Group> groups = GroupListDBClient.get(mappContext).select(user_id);
		addParentGroupId(groups, all_parent_tids, groupinfo.getGroup_id());
		AllUserDBClient client = AllUserDBClient.get(mContext, user_id);
		role =client.get_max_role(user_id, all_parent_tids, user_id);
		mGroupClient = GroupListDBClient.get(mappContext);

		mRxManager.on("event_approve_type_change", new Action1<Object>() {
			@Override
			public void call(Object o) {
				// Posts carrying any other object type are ignored.
				if (o instanceof ApproveType) {
					getApprovalTypes();
				}
			}
		});

		getApprovalTypes();
	}

	@Override
	protected void getExras() {
		entry = mIntent.getStringExtra("entry");
		fromgroup = mIntent.getBooleanExtra("fromgroup", false);
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		user = mIntent.getParcelableExtra("user");
		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		// Any value other than the default 3 makes gotoSendapprove forward the group extras even
		// when fromgroup is false.
		from = mIntent.getIntExtra("from", 3);

	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		recyclerView = (RecyclerView) findViewById(R.id.recy);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptytxt = findViewById(R.id.emptytxt);

	}

	@Override
	protected void setListener() {
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.approve_type_set);

		right.setOnClickListener(this);
		back.setOnClickListener(this);
		title.setText("审批流程");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {

		return false;
	}

	/**
	 * Called from onCreate and again on each change event. Each successful reply replaces
	 * getted_types and refreshes the list.
	 */
	private void getApprovalTypes() {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", getCurrentUser().getId());
		map.put("tid", groupinfo.getGroup_id());
		getDataFromServer("https://approval.service.example/app/Flowsetting/index", map, new HttpCallback() {

			@Override
			public Object parse(JSONObject jsonobj) throws DataParseException {

				return new NewResult<>(jsonobj, ApproveType.class);
			}

			@Override
			public void onSuccess(HttpRequest req, NetResponse result) {
				getted_types = ((NewResult<ApproveType>) result).getDatas();
				setAdapter();
			}

			@Override
			public void onFailure(HttpRequest req, NetResponse result) {

				ToastUtil.showToast(mContext, result.getMsg());
			}

			@Override
			public void onBefore() {
				progressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAfter() {
				progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onNetFailure(HttpRequest req) {
				super.onNetFailure(req);

			}

		});

	}

	/**
	 * Keeps only types whose status is "0". For example, statuses "0", "1", "0" give two rows, and
	 * all "1" shows the empty text. The adapter is created on the first non-empty load and only
	 * updated after that, so the click listener and the first-top setting are applied once.
	 */
	private void setAdapter() {

		List<ApproveType> approvetypes = new ArrayList<>();

		if (getted_types != null && getted_types.size() > 0) {
			for (ApproveType a : getted_types) {
				if ("0".equals(a.getStatus()))
					approvetypes.add(a);
			}
		}
		if (approvetypes.size() == 0) {
			emptytxt.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			emptytxt.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			if (approveTypeAdapter == null) {

				approveTypeAdapter = new ApproveTypeAdapter(mContext, approvetypes);
				approveTypeAdapter.setItemclicklistener(this);
				approveTypeAdapter.setHas_firsttop(true);
				recyclerView.setAdapter(approveTypeAdapter);
			} else {
				approveTypeAdapter.setApprovetypes(approvetypes);
				approveTypeAdapter.notifyDataSetChanged();
			}

		}

	}

	// 递归收集当前团队及其所有上级团队的id
	private void addParentGroupId(ArrayList<Group> groups, ArrayList<String> all_parent_tids, String parent_id) {
		if (groups == null || groups.size() == 0)
			return;
		String parent = null;
		for (Group g : groups) {
			if (g.getGroup_id().equals(parent_id)) {
				all_parent_tids.add(g.getGroup_id());
				parent = g.getParent_id();
				break;
			}
		}

		if (!isNull(parent) && !"0".equals(parent)) {
			addParentGroupId(groups, all_parent_tids, parent);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:

			finish();
			break;
		case R.id.button_title_right:
			// Kept disabled until onAfter or onNetFailure of the purchase request, so repeated
			// taps don't send parallel requests.
			right.setEnabled(false);
			getisBuyed();

			break;

		case R.id.item_layout:
			ApproveType type = (ApproveType) v.getTag();

			// The send screen opens only if the server accepts this type for the user.
			getisIn(type);

			break;
		default:
			break;
		}

	}

	/**
	 * Posts the user, group and type id. Only a successful reply leads on to gotoSendapprove; a
	 * failure just shows the server's message.
	 */
	private void getisIn(final ApproveType type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", getCurrentUser().getId());
		map.put("tid", groupinfo.getGroup_id());
		map.put("s_id", type.getId());
		// onSuccess reads the parameter, so each reply opens the send screen with the type that
		// was tapped for it.
		selApproveType = type;
		getDataFromServer("https://approval.service.example/app/Sponsor/approvalIn", map, new HttpCallback() {

			@Override
			public Object parse(JSONObject jsonobj) throws DataParseException {

				return new NewBaseResult(jsonobj);
			}

			@Override
			public void onSuccess(HttpRequest req, NetResponse result) {

				gotoSendapprove(type);
			}

			@Override
			public void onFailure(HttpRequest req, NetResponse result) {

				ToastUtil.showToast(mContext, result.getMsg());
			}

			@Override
			public void onBefore() {
				showProgressDialog("请稍候");
			}

			@Override
			public void onAfter() {
				cancelProgressDialog();
			}

			@Override
			public void onNetFailure(HttpRequest req) {
				super.onNetFailure(req);

			}

		});

	}

	/**
	 * Checks the local group table first: if the user is no longer in the group, a toast names the
	 * group and nothing opens. Then it builds the extras for the send screen from the tapped type
	 * and this screen's extras.
	 */
	private void gotoSendapprove(ApproveType type) {

		if (groupinfo != null) {
			Group group = mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId());
			if (group == null) {
				ToastUtil.showToast(mContext, "你已不在" + groupinfo.getNickname());
				return;
			}
		}
		Intent intent = new Intent(ApproveTypeListActivity.this, SendApproveNewActivity.class);
		intent.putExtra("approve_type", type.getA_id());
		intent.putExtra("s_id", type.getId());
		intent.putExtra("title", type.getTitle());
		// Forwarded from this activity's own launch intent, not from a field.
		intent.putExtra("contentstr", getIntent().getStringExtra("contentstr"));
		if (entry != null) {
			intent.putExtra("entry", entry);
		}
		// Either condition adds the work group id and name; groupinfo must be non-null here.
		if (fromgroup || from != 3) {
			intent.putExtra("fromgroup", fromgroup);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("workgroup_id", groupinfo.getGroup_id());
			intent.putExtra("workgroup_name", groupinfo.getNickname());
		}
		// chat_type defaults to 0, so the chat extras go along only when the caller set a positive
		// type.
		if (chat_type > 0) {
			intent.putExtra("chat_type", chat_type);
			intent.putExtra("chat_targetId", chat_targetId);
		}
		if (user != null)
			intent.putExtra("user", user);

		// Put again unconditionally, so the send screen gets groupinfo even when the branch above
		// was skipped.
		intent.putExtra("groupinfo", groupinfo);
		startActivity(intent);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult resulb) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult resulb) {

	}

	/**
	 * Non-managers always get the intro page, whatever the status. Managers open
	 * ApproveTypeManagerActivity only when status is 1. Any other status also leads to the intro
	 * page.
	 */
	private void getisBuyed() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", getCurrentUser().getId());
		map.put("tid", groupinfo.getGroup_id());
		getDataFromServer("https://approval.service.example/app/Pay/buy", map, new HttpCallback() {

			@Override
			public Object parse(JSONObject jsonobj) throws DataParseException {

				return new NewResult<>(jsonobj, ApproveStatus.class);
			}

			@Override
			public void onSuccess(HttpRequest req, NetResponse result) {

				// Stored in a field because gotoIntroducePage reads the status from it.
				approveStatus = ((NewResult<ApproveStatus>) result).getData();
				if (!BaseUtil.isManager(role)) {
					gotoIntroducePage();
					return;
				}

				if (approveStatus.getStatus() == 1) {
					Intent intent = new Intent(mContext, ApproveTypeManagerActivity.class);
					intent.putExtra("groupinfo", groupinfo);
					startActivity(intent);
				} else {
					gotoIntroducePage();
				}

			}

			@Override
			public void onFailure(HttpRequest req, NetResponse result) {

				ToastUtil.showToast(mContext, result.getMsg());
			}

			@Override
			public void onBefore() {
				showProgressDialog("请稍候");
			}

			@Override
			public void onAfter() {
				cancelProgressDialog();
				// The button is re-enabled here and in onNetFailure, so it comes back after every
				// way the request can end.
				right.setEnabled(true);
			}

			@Override
			public void onNetFailure(HttpRequest req) {
				super.onNetFailure(req);
				right.setEnabled(true);
			}

		});

	}

	/**
	 * Must run only after getisBuyed has set approveStatus. The status is appended as a query
	 * value, so status 0 gives "...?is_pay=0".
	 */
	private void gotoIntroducePage() {
		int is_pay = approveStatus.getStatus();
		Intent it = new Intent(this, CommonWebActivity.class);
		String weburl = H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?is_pay=" + is_pay;
		it.putExtra("weburl", weburl);
		it.putExtra("groupinfo", groupinfo);
		startActivity(it);
	}
}
