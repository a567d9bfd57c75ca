package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.entity.AddMember;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;

import java.util.ArrayList;
import java.util.HashMap;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

/**
 * Home page of a work group (team, company or department): avatar, name and member count, with
 * the group chat, the member list and the group settings one tap away. Opened with
 * "groupidstr" (and "groupnamestr", "groupavatorstr", "type") or with the whole "groupinfo".
 */
public class GroupHomePageActivity extends GroupInfoBaseActivity implements View.OnClickListener {
	private static final int REQUEST_SETTING = 1;

	private String groupname;
	private String groupavator;
	private boolean fromcreate;

	private ImageButton left;
	private ImageView avatarView;
	private TextView nameText, memberText;
	private View chatLay, memberLay, settingLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_homepage);
		if (groupinfo == null && groupid != null) {
			groupinfo = mGroupClient.select(groupid, getCurrentUser().getId());
		}
		show();
		if (groupinfo == null) {
			getApplicationContext().get_workgroup_list();
		}
	}

	@Override
	protected void getExras() {
		groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
		groupid = mIntent.getStringExtra("groupidstr");
		if (groupid == null && groupinfo != null) {
			groupid = groupinfo.getGroup_id();
		}
		groupname = mIntent.getStringExtra("groupnamestr");
		groupavator = mIntent.getStringExtra("groupavatorstr");
		type = mIntent.getIntExtra("type", groupinfo == null ? 0 : groupinfo.getGroup_type());
		fromcreate = mIntent.getBooleanExtra("fromcreate", false);
	}

	@Override
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		avatarView = (ImageView) findViewById(R.id.group_avatar);
		nameText = (TextView) findViewById(R.id.group_name);
		memberText = (TextView) findViewById(R.id.group_member_num);
		chatLay = findViewById(R.id.group_chat_lay);
		memberLay = findViewById(R.id.group_member_lay);
		settingLay = findViewById(R.id.group_setting_lay);
		((TextView) findViewById(R.id.text_title)).setText(fromcreate ? "创建成功" : "主页");
	}

	@Override
	protected void setListener() {
		super.setListener();
		left.setOnClickListener(this);
		chatLay.setOnClickListener(this);
		memberLay.setOnClickListener(this);
		settingLay.setOnClickListener(this);
	}

	private void show() {
		String name = groupinfo != null ? groupinfo.getShort_nameOrNick_name() : groupname;
		String avatar = groupinfo != null ? groupinfo.getgroup_avatar() : groupavator;
		nameText.setText(name);
		loadImageround(avatar, R.drawable.team_image, avatarView);
		memberText.setText(groupinfo == null ? "" : groupinfo.getMember_num() + "人");
	}

	/** The user's role in this group ("admin", "leader" or "employee"), which the member and setting screens read. */
	private String myRole() {
		String uid = getCurrentUser().getId();
		return org.lanvavo.dingwork.db.AllUserDBClient.get(mContext, uid).get_max_role(uid, new java.util.ArrayList<String>(java.util.Collections.singletonList(groupid)), uid);
	}

	/**
	 * The company the group belongs to; the user home page lists that company's jobs.
	 */
	public String getCompany_id() {
		return groupinfo == null ? null : groupinfo.getCompany_id();
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			finish();
		} else if (v == chatLay) {
			String title = groupinfo != null ? groupinfo.getShort_nameOrNick_name() : groupname;
			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
					.appendPath("conversation").appendPath("group")
					.appendQueryParameter("targetId", groupid)
					.appendQueryParameter("title", title).build();
			startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(getPackageName()));
		} else if (v == memberLay && type == 2) {
			// A company's members are shown with its departments, in the org chart (as CRM's picker opens it).
			startActivity(new Intent(mContext, CompanyDepartmentActivity.class).putExtra("companyid", groupid).putExtra("groupinfo", groupinfo));
		} else if (v == memberLay) {
			Intent intent = new Intent(mContext, CompanyMemberActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("groupid", groupid);
			intent.putExtra("type", type);
			intent.putExtra("role", myRole());
			startActivity(intent);
		} else if (v == settingLay) {
			// The settings screen takes the member list through the shared holder.
			org.lanvavo.dingwork.util.TempDataUtil.getInstance().setUserList(org.lanvavo.dingwork.db.AllUserDBClient
					.get(mContext, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), groupid));
			// A company has its own settings screen; teams and departments share the group one.
			Intent intent = new Intent(mContext, type == 2 ? CompanyHomePageSettingActivity.class : GroupHomePageSettingActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("groupid", groupid);
			intent.putExtra("type", type);
			intent.putExtra("role", myRole());
			startActivityForResult(intent, REQUEST_SETTING);
		}
	}

	/** Invites the picks, as the department's page does: by uid, or by mobile those without an account yet. */
	private void addMember(ArrayList<SimpleUser> members) {
		if (members == null || members.size() == 0) {
			return;
		}
		StringBuilder ids = new StringBuilder(), phones = new StringBuilder();
		for (SimpleUser user : members) {
			if (user.getClient_id().equals("0")) {
				phones.append(phones.length() > 0 ? "," : "").append(user.getmobile());
			} else {
				ids.append(ids.length() > 0 ? "," : "").append(user.getClient_id());
			}
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("node_id", groupid);
		if (ids.length() > 0) {
			params.put("uids", ids.toString());
		}
		if (phones.length() > 0) {
			params.put("mobiles", phones.toString());
		}
		getDataFromServer_OAuth(new HttpRequest(344, addCompanyWebService("applications/invite"), params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<AddMember>(json) {
					@Override
					public AddMember parse(JSONObject json) throws DataParseException {
						return new AddMember(json);
					}
				};
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult data) {
		super.callBackForServerSucess(request, data);
		if (request.getId() == 344) {
			ToastUtil.showToast(this, R.string.invite_suc);
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult data) {
		if (request.getId() == 344) {
			ToastUtil.showToast(mContext, data.getMsg());
		}
	}

	/**
	 * After quitting or dissolving the group in its settings this page closes too; the people picked
	 * in their 邀请成员 ("addmember") are invited, and this page stays open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK && "addmember".equals(data.getStringExtra("type"))) {
			addMember(data.<SimpleUser>getParcelableArrayListExtra("add_users"));
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK && data != null
				&& data.getBooleanExtra("quit_team", false)) {
			finish();
			return;
		}
		if (groupid != null) {
			Group fresh = mGroupClient.select(groupid, getCurrentUser().getId());
			if (fresh != null) {
				groupinfo = fresh;
				show();
			}
		}
	}
}
