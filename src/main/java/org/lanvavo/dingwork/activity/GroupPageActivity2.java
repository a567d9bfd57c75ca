/*
 * Shows the profile page of a group (team, department or company) and lets the current user ask to
 * join it. Values arrive as intent extras; when no name was passed, the group is fetched by id
 * (request 135) and the reply overwrites the same fields before SetUserinfo renders them. The type
 * field picks the avatar style, the labels and the join path. Tapping the join area either posts a
 * direct department membership (request 341) or opens VerifyPersionActivity with an origin code
 * mapped from fromtype, which also selects the analytics events logged on opening and joining.
 */
package org.lanvavo.dingwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.ShowUserAvatarUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;

public class GroupPageActivity2 extends BaseCompatActivity implements View.OnClickListener {

	private ImageButton back;
	private View infolay;
	private TextView creatername, position, username, userid;
	private String groupidstr, groupnamestr, grouppositionstr, groupavatorstr, groupcode, creaternamestr, fromstr,
			groupavatar_large;
	private int fromtype, type;
	private TextView from;
	private View fromlay, fromline, createrlay;
	private ImageView userimg;
	private View add_lay;
	private TextView add_txt;
	private View topbarview;
	private TextView avatar_name;
	private String company_id, parent_id;
	private ImageView companyFlagView;
	private int groupAttestation_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_grouppage3);
		// With no group name from the caller the page is filled from the server, so the top bar
		// stays hidden until SetUserinfo shows it after a successful fetch.
		if (isNull(groupnamestr)) {
			topbarview.setVisibility(View.INVISIBLE);
			getGroupInfo();

		} else {
			SetUserinfo();
		}

		// fromtype values 1 to 4 each log their own detail-page event; any other value logs
		// nothing.
		if(fromtype == 1){
			MobclickAgent.onEvent(mContext, "743_joincompanyorteam_detail_pb");
		}else if(fromtype == 2){
			MobclickAgent.onEvent(mContext, "743_joincompanyorteam_detail_near");
		}else if(fromtype == 3){
			MobclickAgent.onEvent(mContext, "743_joincompanyorteam_detail_scan");
		}else if(fromtype == 4){
			MobclickAgent.onEvent(mContext, "743_joincompanyorteam_detail_search");
		}
	}

	private void getGroupInfo() // 获取单个组织的信息
	{
		String url = addCompanyWebService("node");
		HashMap<String, String> params = new HashMap<String, String>();
		// Without an id, the group code becomes one by subtracting 10000, e.g. code "10025" gives
		// id "25". If the code is null or not numeric, parseInt throws, the exception is swallowed
		// and the request goes out with no parameters.
		if (isNull(groupidstr)) {
			try {
				groupidstr = String.valueOf(Integer.parseInt(groupcode) - 10000);
				params.put("id", groupidstr);
				params.put("dx_get", "1");
			} catch (NumberFormatException e) {
			}
		} else {
			params.put("id", groupidstr);
			params.put("dx_get", "1");
		}
		// Id 135 links this request to the callbacks below: a progress dialog before it, dismissal
		// after it, and the parsed GResult handled in callBackForServerSucess.
		HttpRequest getGroupReuqest = new HttpRequest(135, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new GResult<Group>(json) {
					@Override
					public Group parse(JSONObject json) throws DataParseException {
						return new Group(json);
					}
				};
			}
		};
		getDataFromServer_OAuth(getGroupReuqest);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		topbarview = (View) findViewById(R.id.topbarview);
		back = (ImageButton) findViewById(R.id.button_title_left);
		infolay = (View) findViewById(R.id.infolay);
		userimg = (ImageView) findViewById(R.id.userimg);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		username = (TextView) findViewById(R.id.username);
		userid = (TextView) findViewById(R.id.userid);
		position = (TextView) findViewById(R.id.position);
		creatername = (TextView) findViewById(R.id.creatername);
		from = (TextView) findViewById(R.id.from);
		fromlay = (View) findViewById(R.id.fromlay);
		// fromline is the divider hidden together with fromlay when there is no source text.
		fromline = (View) findViewById(R.id.temp0);
		createrlay = (View) findViewById(R.id.createrlay);
		add_lay = (View) findViewById(R.id.add_lay);
		add_txt = (TextView) findViewById(R.id.add_txt);

		companyFlagView = (ImageView) findViewById(R.id.flag_company);

	}

	@Override
	protected void getExras() {
		// Every extra is optional; missing ints default to 0, so type falls to the team case and
		// fromtype matches no analytics or origin branch.
		groupavatorstr = mIntent.getStringExtra("groupavatorstr");
		groupnamestr = mIntent.getStringExtra("groupnamestr");
		groupidstr = mIntent.getStringExtra("groupidstr");
		groupcode = mIntent.getStringExtra("groupcode");
		creaternamestr = mIntent.getStringExtra("creaternamestr");
		grouppositionstr = mIntent.getStringExtra("grouppositionstr");
		groupavatar_large = mIntent.getStringExtra("groupavatar_large");
		fromstr = mIntent.getStringExtra("fromstr");
		fromtype = mIntent.getIntExtra("fromtype", 0);
		type = mIntent.getIntExtra("type", 0);
		company_id = mIntent.getStringExtra("company_id");
		parent_id = mIntent.getStringExtra("parent_id");
		groupAttestation_status = mIntent.getIntExtra("groupAttestation_status", 0);

	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		infolay.setOnClickListener(this);
		add_lay.setOnClickListener(this);
	}

	/**
	 * Renders whatever the fields currently hold, whether they came from the intent or were
	 * overwritten by the fetch, and only then makes the top bar visible.
	 */
	private void SetUserinfo() {
		// Departments get an avatar generated from id and name; other types load the avatar URL,
		// falling back to the company drawable for type 2 and the team drawable otherwise.
		if (type == 1) {
			ShowUserAvatarUtil.setAutoAvatarFromUid(groupidstr, userimg, avatar_name, groupnamestr, true);
			avatar_name.setVisibility(View.VISIBLE);
		} else {
			avatar_name.setVisibility(View.GONE);
			loadImageround_all(groupavatorstr,
					(type == 2) ? R.drawable.creat_company : R.drawable.team_image, userimg);
		}
		// The company mark is added beside the name only for a company whose attestation status is
		// 1.
		if (type == 2 && groupAttestation_status == 1) {
			BaseUtil.setTextViewRightDrawable(this, username, R.drawable.ico_company);
		}
		username.setText(groupnamestr);
		userid.setText(groupcode);
		// The literal text "null" is treated like an empty location, so both show the placeholder.
		if (!isNull(grouppositionstr) && !"null".equals(grouppositionstr))
			position.setText(grouppositionstr);
		else
			position.setText("暂无位置");

		creatername.setText(creaternamestr);
		// The creator row is visible only when fromtype is 1.
		if (fromtype == 1)
			createrlay.setVisibility(View.VISIBLE);
		else
			createrlay.setVisibility(View.GONE);
		if (isNull(fromstr)) {
			fromlay.setVisibility(View.GONE);
			fromline.setVisibility(View.GONE);
		} else {
			from.setText(fromstr);
		}

		// Tapping the avatar opens the full-size viewer only when a large avatar URL exists;
		// otherwise the tap does nothing.
		userimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNull(groupavatar_large)) {
					ArrayList<ImageInfos> imgs = new ArrayList<ImageInfos>();
					imgs.add(getImageInfos((ImageView) v, groupavatar_large, ""));
					startToShowPicAnimationActivity(0, imgs);

				}
			}
		});

		topbarview.setVisibility(View.VISIBLE);

		// A type outside 0 to 2 leaves the join label as the layout set it.
		if (type == 0) {
			add_txt.setText("加入团队");
		} else if (type == 1) {
			add_txt.setText("加入部门");
		} else if (type == 2) {
			add_txt.setText("加入企业");
		}

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 135:
			showProgressDialog("请稍后");
			break;

		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 135:
			cancelProgressDialog();
			break;

		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 135:
			// Only the first returned group is used. Its type replaces the one from the intent, so
			// the join path follows the server's value, while company_id and parent_id still come
			// from the intent.
			GResult<Group> userresult = (GResult<Group>) result;
			ArrayList<Group> groups = userresult.getObjects();
			if (groups != null && groups.size() > 0) {
				Group group = groups.get(0);

				groupavatorstr = group.getgroup_avatar();
				groupavatar_large = group.getgroup_avatar_large();
				groupnamestr = group.getNickname();
				groupcode = group.getGroup_usercode();
				grouppositionstr = group.getlocation();
				type = group.getGroup_type();

				SetUserinfo();
			} else {
				ToastUtil.showToast(mContext, "没找到相关团队!");
			}

			break;
		// A successful direct join confirms and closes the page.
		case 341:
			ToastUtil.showToast(this, "加入成功");
			this.finish();
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		// A failed fetch closes the page because there is nothing to show; a failed join keeps it
		// open so the user can try again.
		case 135:
			ToastUtil.showToast(getApplication(), result.getMsg());
			this.finish();
			break;

		case 341:
			ToastUtil.showToast(getApplication(), result.getMsg());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			this.finish();
			break;
		case R.id.add_lay:
			// For a department, the join skips verification when the current user's local record
			// for company_id has admin_flag above 0. Every other user and every non-department
			// type goes through addmember.
			if (type == 1) {

				SimpleUser su = AllUserDBClient.get(mappContext, getCurrentUser().getId())
						.getGroupUser(getCurrentUser().getId(), company_id);

				if (su != null && su.getadmin_flag() > 0) {
					joinDepartment();
					return;
				}
			}
			addmember();

			break;

		default:
			break;
		}
	}

	private void addmember() {
		if(fromtype == 1){
			MobclickAgent.onEvent(mContext, "743_joincompanyorteam_auth_pb");
		}else if(fromtype == 2){
			MobclickAgent.onEvent(mContext, "743_joincompanyorteam_auth_near");
		}else if(fromtype == 3){
			MobclickAgent.onEvent(mContext, "743_joincompanyorteam_auth_scan");
		}else if(fromtype == 4){
			MobclickAgent.onEvent(mContext, "743_joincompanyorteam_auth_search");
		}
		// bgroup marks the verification screen as a group join; department targets also carry
		// company_id and parent_id.
		Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
		intent.putExtra("bgroup", true);
		intent.putExtra("uid", groupidstr);
		intent.putExtra("type", type);
		intent.putExtra("fromtype", fromtype);
		if (type == 1) {
			intent.putExtra("company_id", company_id);
			intent.putExtra("parent_id", parent_id);
		}

		// fromtype maps to origin as 1 to 3, 2 to 5, 3 to 4, 4 to 1 and 7 to 7; any other value
		// sends no origin extra.
		if (fromtype == 1)
			intent.putExtra("origin", 3);
		else if (fromtype == 2)
			intent.putExtra("origin", 5);
		else if (fromtype == 3)
			intent.putExtra("origin", 4);
		else if (fromtype == 4)
			intent.putExtra("origin", 1);
		else if (fromtype == 7) {
			intent.putExtra("origin", 7);
		}

		startActivity(intent);
	}

	/** 加入部门 **/
	private void joinDepartment() {

		// Posts the membership directly with origin 7, an empty attachment and the user's token in
		// the parameters; the reply comes back as request 341.
		String urlstr = addSysWebService("members");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("company_id", company_id);
		params.put("parent_id", parent_id);
		params.put("workgroup_id", groupidstr);
		params.put("origin", "7");
		params.put("attachment", "");
		params.put("v", getVersionString());
		HttpRequest httprequest = new HttpRequest(341, urlstr, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(httprequest);

	}
}
