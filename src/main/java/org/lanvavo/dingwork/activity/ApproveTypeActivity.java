/*
 * Shows the approval types a user can start and opens SendApproveNewActivity with the chosen type
 * code, title and context. Context arrives through getExras: the work group, the chat target, the
 * user and the entry point. For a group whose type is not 1, request 498 fetches the buy status,
 * which decides whether the link to create automatic approval or the link to view it is shown. A
 * local broadcast lets another screen close this one, and the receiver is registered in onCreate
 * and removed in onDestroy.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.ApprovalBuyStatus;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class ApproveTypeActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back, right;
	private TextView title;
	private View qingjia_lay;
	private View jiaban_lay;
	private View gongchu_lay;
	private View chuchai_lay;
	private View baoxiao_lay;
	private View caigou_lay;
	private View normal_lay;
	private View qingkuan_lay;
	private Group groupinfo;
	private SimpleUser user;
	private int chat_type;
	private String chat_targetId;
	/**
	 * This is set from the "fromgroup" extra and, together with from, decides whether group
	 * details go to the next screen.
	 */
	private boolean fromgroup = false;
	/**
	 * This defaults to 3 when the extra is absent; any other value makes gotoSendapprove send the
	 * group details.
	 */
	private int from;
	private String entry;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private GroupListDBClient mGroupClient;
	private TextView mCreateAutomatedApprovalTv;
	private TextView mSeeAutomatedApprovalTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_approvetype);
		super.onCreate(savedInstanceState);
		// The filter and receiver are local-broadcast only, so only broadcasts sent through
		// LocalBroadcastManager in this app reach them.
		mFilter = new IntentFilter("org.lanvavo.dingwork.closelastpage");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		// This database client is used by gotoSendapprove to check that the user is still a member
		// of the group.
		mGroupClient = GroupListDBClient.get(mappContext);
	}

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        // The action is checked again, although the filter already limits it, so any other action
        // is ignored.
        if ("org.lanvavo.dingwork.closelastpage".equals(action)) {
			finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both null checks guard the case where onCreate did not reach the registration, so
        // unregistering never runs on a missing receiver.
        if (broadcastManager != null && mReceiver!= null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
    }

	@Override
	protected boolean onKeyBack() {
		// The back key always closes this screen and returns true to report it handled.
		finish();
		return true;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		qingjia_lay = findViewById(R.id.qingjia_lay);
		jiaban_lay = findViewById(R.id.jiaban_lay);
		gongchu_lay = findViewById(R.id.gongchu_lay);
		chuchai_lay = findViewById(R.id.chuchai_lay);
		baoxiao_lay = findViewById(R.id.baoxiao_lay);
		caigou_lay = findViewById(R.id.caigou_lay);
		qingkuan_lay = findViewById(R.id.qingkuan_lay);
		normal_lay = findViewById(R.id.normal_lay);
		mCreateAutomatedApprovalTv = (TextView) findViewById(R.id.create_automated_approval_tv);
		mSeeAutomatedApprovalTv = (TextView) findViewById(R.id.see_automated_approval_tv);
		// groupinfo is only assigned in getExras, so this request is sent only when that has
		// already run; groups of type 1 never request a status.
		if (groupinfo != null && groupinfo.getGroup_type() != 1) {
			getApprovalBuyStatus();
		}
	}

	@Override
	protected void getExras() {
		entry = mIntent.getStringExtra("entry");
		fromgroup = mIntent.getBooleanExtra("fromgroup", false);
		groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
		user = (SimpleUser) mIntent.getParcelableExtra("user");
		chat_type = mIntent.getIntExtra("chat_type", 0);
		chat_targetId = mIntent.getStringExtra("chat_targetId");
		// When "from" is missing, the default 3 is the value gotoSendapprove treats as not needing
		// group details.
		from = mIntent.getIntExtra("from", 3);
	}

	@Override
	protected void setListener() {
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.ico_approve_type_ask);
		right.setOnClickListener(this);
		back.setOnClickListener(this);
		title.setText("审批类型");
		qingjia_lay.setOnClickListener(this);
		jiaban_lay.setOnClickListener(this);
		gongchu_lay.setOnClickListener(this);
		chuchai_lay.setOnClickListener(this);
		baoxiao_lay.setOnClickListener(this);
		caigou_lay.setOnClickListener(this);
		qingkuan_lay.setOnClickListener(this);
		normal_lay.setOnClickListener(this);
		mCreateAutomatedApprovalTv.setOnClickListener(this);
		mSeeAutomatedApprovalTv.setOnClickListener(this);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest mHttpRequest) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest mHttpRequest) {
	}

	private void getApprovalBuyStatus() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		// 当前用户id
		String uid = getCurrentUser().getId();
		params.put("uid", uid);

		// Request id 498 is how callBackForServerSucess recognizes this reply; the MResult parses
		// its items into ApprovalBuyStatus objects.
		getDataFromServer(new HttpRequest(498, "https://dd.workapp.example/webservice.php?m=Webservice&c=Approve&a=getBuyStatus", params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<ApprovalBuyStatus>(jsonObject) {
					@Override
					public ApprovalBuyStatus parse(JSONObject jsonObject) throws DataParseException {
						return new ApprovalBuyStatus(jsonObject);
					}
				};
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest mHttpRequest, BaseResult mBaseResult) {
		if (mHttpRequest.getId() == 498) {
			MResult<ApprovalBuyStatus> mResult = (MResult<ApprovalBuyStatus>) mBaseResult;
			// Only the first status object is read, so the reply is expected to contain at least
			// one.
			ApprovalBuyStatus status = mResult.getObjects().get(0);
			// A status of 1 shows only the view link; any other value shows only the create link,
			// so exactly one of them is visible.
			mCreateAutomatedApprovalTv.setVisibility(status.status == 1 ? View.GONE : View.VISIBLE);
			mSeeAutomatedApprovalTv.setVisibility(status.status == 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest mHttpRequest, BaseResult mBaseResult) {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right:
			intent = new Intent(ApproveTypeActivity.this, ShowTipActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.qingjia_lay:
			// Each type row passes its own numeric code and title; for example this row sends
			// approve_type 1, and the general row sends 0.
			gotoSendapprove(1, "请假");
			break;
		case R.id.jiaban_lay:
			gotoSendapprove(6, "加班");
			break;
		case R.id.gongchu_lay:
			gotoSendapprove(3, "公出");
			break;
		case R.id.chuchai_lay:
			gotoSendapprove(5, "出差");
			break;
		case R.id.baoxiao_lay:
			gotoSendapprove(2, "报销");
			break;
		case R.id.caigou_lay:
			gotoSendapprove(4, "采购");
			break;
		case R.id.qingkuan_lay:
			gotoSendapprove(7, "请款");
			break;
		case R.id.normal_lay:
			gotoSendapprove(0, "通用审批");
			break;
		case R.id.create_automated_approval_tv:
			intent = new Intent(mContext, CommonWebActivity.class);
			intent.putExtra("weburl", "https://web.workapp.example/approval/v8/auto/automaticdeal.html?fromtype=1&group_id=" + groupinfo.getGroup_id());
			intent.putExtra("group_id", groupinfo.getGroup_id());
			startActivity(intent);
			break;
		case R.id.see_automated_approval_tv:
			intent = new Intent(mContext, CommonWebActivity.class);
			intent.putExtra("weburl", String.format("https://web.workapp.example/approval/v8/auto/autoHistory.html?teamid=%s&uid=%s", groupinfo.getGroup_id(), getCurrentUser().getId()));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 审批
	 * 
	 */
	private void gotoSendapprove(int approve_type, String titlestr) {
		// 如果是群里发的，需要判断当前是否在群里
		if (groupinfo != null) {
			// A null lookup means the current user has no record in this group, so a toast names
			// the group and nothing is opened.
			if (mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId()) == null) {
				ToastUtil.showToast(mContext, "你已不在" + groupinfo.getNickname());
				return;
			}
		}

		Intent intent = new Intent(ApproveTypeActivity.this, SendApproveNewActivity.class);
		intent.putExtra("approve_type", approve_type);
		intent.putExtra("title", titlestr);
		// The content text from this screen's own intent is passed through unchanged, even if it
		// is null.
		intent.putExtra("contentstr", getIntent().getStringExtra("contentstr"));
		if (entry != null) {
			intent.putExtra("entry", entry);
		}
		// This block reads groupinfo directly, so when fromgroup is true or from is not 3, a group
		// must have been supplied.
		if (fromgroup || from != 3) {
			intent.putExtra("fromgroup", fromgroup);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("workgroup_id", groupinfo.getGroup_id());
			intent.putExtra("workgroup_name", groupinfo.getNickname());
		}
		// Chat details are only added for a positive chat type, since the default of 0 means the
		// screen was not opened from a chat.
		if (chat_type > 0) {
			intent.putExtra("chat_type", chat_type);
			intent.putExtra("chat_targetId", chat_targetId);
		}
		if (user != null) {
			intent.putExtra("user", user);
		}
		// groupinfo is added on every path, so the next screen receives it even if it is null.
		intent.putExtra("groupinfo", groupinfo);
		startActivity(intent);
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
