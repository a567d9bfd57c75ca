/*
 * Shows a company summary for the group passed in the intent: name, avatar, a five-icon popularity
 * rating, counts, three review scores, and a warning when certification expires within ten days.
 * onCreate starts two independent requests, company detail and due time. Each success callback
 * stores its result and calls showOtherInfo, which draws only once both have arrived. Taps open
 * edit, review, Q&A, detail and service pages, or a member picker. The picker's chosen uids are
 * sent to the server as service admins and, on success, mirrored as service flags in the local
 * user database.
 */
package org.lanvavo.dingwork.authentication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.NewResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.EditCompanyInfoActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.CompanyDatail;
import org.lanvavo.dingwork.entity.CompanyDueTime;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.infostream.activity.InfoStreamBusinessActivity;
import org.lanvavo.dingwork.infostream_business.activity.BusinessProductManageActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.UIUtils;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpCallback;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.NetResponse;
import xtom.frame.util.ToastUtil;

/**
 * Users whose role in the group is admin or leader, or whose id equals the group's authentication
 * uid, also see right_icon, which opens the service admin picker.
 */
public class CompanySummaryActivity extends BaseCompatActivity implements View.OnClickListener {

	private View back,pjlay,wdlay;
	private TextView company_name,khpj,ygpj,gzpj,expiretime,pjmsg,wdmsg;
	private ImageView hot_1,hot_2,hot_3,hot_4,hot_5,avatar,color_img_iv;
	private TextView score,stars,sees,avatar_name_tv;
	private View info_lay_1;
	private View expirelay,info_lay_2,infolay,right_icon,color_avatar_fl;
	private ProgressBar progressbar;
	private Group group;
	/**
	 * Comma-separated uids returned by the picker, kept so the success callback of request 700 can
	 * write the same set into the local service flags.
	 */
	private String member_uids;
	/**
	 * Set by the due-time request; showOtherInfo waits until both this and companyDatail are
	 * non-null.
	 */
	private CompanyDueTime companyDueTime;
	RelativeLayout productManagerRl,productCommentRl;

	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by the detail request, the other half of the pair that showOtherInfo waits for.
	 */
	private CompanyDatail companyDatail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authentication_summary);

		// The receiver stays registered for the whole life of the activity and is removed in
		// onDestroy; it only forwards to handleEvent.
		mFilter = new IntentFilter("org.lanvavo.dingwork.companychanged");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);

		String myuid = getCurrentUser().getId();
		// Reads group and right_icon, so getExras and findView must already have filled them; a
		// null group throws here.
		String role = AllUserDBClient.get(mappContext, myuid).getRole(myuid,group.getGroup_id());
		String authentication_uid = String.valueOf(group.getAuthentication_uid());
		if ("admin".equals(role) || "leader".equals(role) ||myuid.equals(authentication_uid)){
			right_icon.setVisibility(View.VISIBLE);
		}else{
			right_icon.setVisibility(View.GONE);
		}
		// setNameInfo paints what the passed group already holds; the two requests then run side
		// by side and either may finish first.
		setNameInfo();
		getCompanyInfo();
		getCompanyDueTime();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void handleEvent(Intent intent) {
		if ("org.lanvavo.dingwork.companychanged".equals(intent.getAction())) {
			boolean teamChanged = intent.getBooleanExtra("teamchanged", false);// 团队信息是否改变
			String key = intent.getStringExtra("teamid");// 改变的团队ID
			String curTeamId = group.getGroup_id();
			// Broadcasts for other teams, or without teamchanged (which defaults to false), are
			// ignored; a missing teamid never equals the current id.
			if (teamChanged && curTeamId.equals(key)) {
				GroupListDBClient gmDbClient = GroupListDBClient.get(mappContext);
				// Replaces the whole group with the database copy, so later clicks and requests
				// use the reloaded fields. setNameInfo then refreshes the name and, if one is set,
				// the avatar.
				group = gmDbClient.select(key, getCurrentUser().getId());
				setNameInfo();
			}
		}
	}

	@Override
	protected void setStatusBar() {
		// Below API 23 the window is left as is; from 23 on, the bar gets a fixed opaque color and
		// the flags built by setStatusBarDarkFont.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			Window window = getWindow();
			// 处理状态栏
			window.setStatusBarColor(0xff2dc4b9);
			int option =  setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
			window.getDecorView().setSystemUiVisibility(option);
		}
	}

	@Override
	protected void findView() {
		back=findViewById(R.id.back);
		right_icon=findViewById(R.id.right_icon);
		company_name=(TextView)findViewById(R.id.company_name);
		avatar=(ImageView)findViewById(R.id.avatar);
		color_avatar_fl=findViewById(R.id.color_avatar_fl);
		color_img_iv=(ImageView)findViewById(R.id.color_img_iv);
		avatar_name_tv=(TextView)findViewById(R.id.avatar_name_tv);
		info_lay_1=findViewById(R.id.info_lay_1);
		hot_1=(ImageView)findViewById(R.id.hot_1);
		hot_2=(ImageView)findViewById(R.id.hot_2);
		hot_3=(ImageView)findViewById(R.id.hot_3);
		hot_4=(ImageView)findViewById(R.id.hot_4);
		hot_5=(ImageView)findViewById(R.id.hot_5);
		score=(TextView)findViewById(R.id.score);
		stars=(TextView)findViewById(R.id.stars);
		sees=(TextView)findViewById(R.id.sees);
		expirelay=findViewById(R.id.expirelay);
		expiretime=(TextView)findViewById(R.id.expiretime);
		info_lay_2=findViewById(R.id.info_lay_2);
		khpj=(TextView)findViewById(R.id.khpj);
		ygpj=(TextView)findViewById(R.id.ygpj);
		gzpj=(TextView)findViewById(R.id.gzpj);
		infolay=findViewById(R.id.infolay);
		pjlay=findViewById(R.id.pjlay);
		wdlay=findViewById(R.id.wdlay);
		pjmsg=(TextView)findViewById(R.id.pjmsg);
		wdmsg=(TextView)findViewById(R.id.wdmsg);
		progressbar=(ProgressBar)findViewById(R.id.progressbar);
		productManagerRl = (RelativeLayout)findViewById(R.id.productManagerRl);
		productCommentRl = (RelativeLayout)findViewById(R.id.productCommentRl);
	}

	@Override
	protected void getExras() {
		// This is the only place group is set, and every other method dereferences it without a
		// null check.
		group = mIntent.getParcelableExtra("group");
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		right_icon.setOnClickListener(this);
		infolay.setOnClickListener(this);
		pjlay.setOnClickListener(this);
		wdlay.setOnClickListener(this);
		expirelay.setOnClickListener(this);
		// temp3 is not kept in a field; in onClick it shares the company detail page with
		// info_lay_2.
		findViewById(R.id.temp3).setOnClickListener(this);
		info_lay_2.setOnClickListener(this);
		productManagerRl.setOnClickListener(this);
		productCommentRl.setOnClickListener(this);
	}

	private void setNameInfo(){
		String name = group.getNickname();
		company_name.setText(name);
		// With no group avatar nothing changes here, and the avatar is left for showOtherInfo to
		// set once the detail arrives.
		if (!isNull(group.getgroup_avatar())){
			loadImageround(group.getgroup_avatar(), avatar);
			avatar.setVisibility(View.VISIBLE);
			color_avatar_fl.setVisibility(View.GONE);
		}
	}

	/**
	 * Draws a placeholder avatar: a colored oval picked by the last digit of the rand number, with
	 * up to four characters of the name on top.
	 */
	private void noLogoImg(String group_name,String gtoup_randNum) {
		avatar.setVisibility(View.INVISIBLE);
		color_avatar_fl.setVisibility(View.VISIBLE);
		int nLastNum = 0;
		if (!TextUtils.isEmpty(gtoup_randNum)) {
			// Only the final character counts: for "3817" the oval is bg_oval_7. A non-digit last
			// character falls back to 0.
			String strNum = gtoup_randNum.substring(gtoup_randNum.length() - 1);//取randNum最后一位数字
			try {
				nLastNum = Integer.parseInt(strNum);
			} catch (NumberFormatException e) {
				nLastNum = 0;
			}
		}
		int bggroupid = R.drawable.bg_oval_0;
		try {
			// Finds the drawable id by name through reflection; if no bg_oval_N field exists, the
			// exception is printed and bg_oval_0 stays.
			Field field = R.drawable.class.getDeclaredField("bg_oval_" + nLastNum);
			bggroupid = Integer.parseInt(field.get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		color_img_iv.setBackgroundResource(bggroupid);

		if (!TextUtils.isEmpty(group_name)) {
			group_name = group_name.length() > 4 ? group_name.substring(0, 4) : group_name;//最多显示4个字
		} else {
			group_name = "";
		}
		// Names of three or four characters are split after the second character onto two lines,
		// with a 2dp left margin, so "ABCD" shows as AB over CD. Shorter names stay on one line
		// with no margin.
		if (group_name.length() > 2) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatar_name_tv.getLayoutParams();
			layoutParams.leftMargin = UIUtils.dip2Px(2);
			avatar_name_tv.setLayoutParams(layoutParams);
			String showName = group_name.substring(0, 2) + "\n" + group_name.substring(2, group_name.length());
			avatar_name_tv.setText(showName);
		} else {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatar_name_tv.getLayoutParams();
			layoutParams.leftMargin = 0;
			avatar_name_tv.setLayoutParams(layoutParams);
			avatar_name_tv.setText(group_name);
		}
	}

	/* 请求企业概述数据 */
	private void getCompanyInfo(){
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("user_id", getCurrentUser().getId());
		params.put("credit_code",group.getCompany_code());
		getDataFromServer("https://company.app.example/app/index/detail", params, new HttpCallback() {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				try {
					if (!(json.getJSONObject("data").get("comment") instanceof JSONObject)){
						json.getJSONObject("data").remove("comment");
					}
				} catch (JSONException e) {
				}
				return new NewResult<>(json, CompanyDatail.class);
			}

			@Override
			public void onSuccess(HttpRequest hr, NetResponse rs) {
				// Stores the detail and then tries to draw; if the due time is still pending,
				// showOtherInfo returns early and the later callback does the drawing.
				companyDatail = (CompanyDatail) ((NewResult) rs).getData();
				showOtherInfo();
			}

			@Override
			public void onFailure(HttpRequest hr, NetResponse rs) {
		   		// On failure companyDatail stays null, so showOtherInfo never passes its first
		   		// check and the two info blocks keep the visibility the layout gave them.
		   		ToastUtil.showToast(mContext, rs.getMsg());
			}

			@Override
			public void onNetFailure(HttpRequest hr) {
				super.onNetFailure(hr);
			}

			@Override
			public void onBefore() {
			}

			@Override
			public void onAfter() {
		   		// Hides the spinner whatever the outcome, so it disappears even when nothing is
		   		// drawn.
		   		progressbar.setVisibility(View.GONE);
		   	}
		});
	}

	/* 请求认证到期时间 */
	private void getCompanyDueTime(){
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("user_id", getCurrentUser().getId());
		// This endpoint takes the company code under company_id, while the detail request sends
		// the same value as credit_code.
		params.put("company_id",group.getCompany_code());
		getDataFromServer("https://company.app.example/app/index/due", params, new HttpCallback() {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				NewResult<CompanyDueTime> result = new NewResult<>(json, CompanyDueTime.class);
				return result;
			}

			@Override
			public void onSuccess(HttpRequest hr, NetResponse rs) {
				// Same handoff as the detail request: whichever of the two succeeds last performs
				// the drawing.
				companyDueTime = (CompanyDueTime) ((NewResult) rs).getData();
				showOtherInfo();
			}

			@Override
			public void onFailure(HttpRequest hr, NetResponse rs) {
		   		ToastUtil.showToast(mContext, rs.getMsg());
			}

			@Override
			public void onNetFailure(HttpRequest hr) {
				super.onNetFailure(hr);
			}

			@Override
			public void onBefore() {
			}

			@Override
			public void onAfter() {
		   		progressbar.setVisibility(View.GONE);
		   	}
		});
	}

	private void showOtherInfo(){
		// The call from the first response to arrive returns here, and the call from the second
		// one does the drawing.
		if (companyDatail == null)
			return;
		if (companyDueTime == null)
			return;
		String retime=companyDueTime.getExpire_time();
		long iretime = 0;
		if(!isNull(retime)){
			// expire_time is in seconds and is scaled to milliseconds. A non-numeric value makes
			// parseLong throw; an empty one leaves 0 and skips the expiry block.
			iretime = Long.parseLong(retime)*1000;
		}
		if(iretime > 0) {
			Date date = new java.util.Date();
			date.setTime(iretime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			Calendar cal = Calendar.getInstance();
			// Only expiry dates still in the future are considered, so an already expired
			// certification shows nothing here.
			if(cal.getTimeInMillis()<iretime) {
				cal.set(Calendar.MILLISECOND, 0);
				// Counts whole days left, rounded down. An expiry 36 hours away gives 1 and the
				// "in 1 day" text; under 24 hours gives 0 and the "today" text. More than 10 days
				// leaves expirelay untouched.
				long day = (calendar.getTimeInMillis() - cal.getTimeInMillis()) / (1000 * 60 * 60 * 24);
				if (day == 0) {
					expirelay.setVisibility(View.VISIBLE);
					expiretime.setText("企业认证今天即将到期");
				} else if (day > 0 && day <= 10) {
					expirelay.setVisibility(View.VISIBLE);
					expiretime.setText("企业认证" + day + "天后即将到期");
				}
			}
		}

		if (!isNull(companyDatail.getAvatar())){
			// A value shorter than five characters is treated as text to draw rather than an image
			// address, and it goes to the placeholder together with randNum.
			if (companyDatail.getAvatar().length() < 5){
				noLogoImg(companyDatail.getAvatar(),companyDatail.getRandNum());
			}else{
				loadImageround(companyDatail.getAvatar(), avatar);
				avatar.setVisibility(View.VISIBLE);
				color_avatar_fl.setVisibility(View.GONE);
			}
		}else{
			// When there is no avatar at all, the default company drawable is shown.
			avatar.setImageResource(R.drawable.creat_company);
			avatar.setVisibility(View.VISIBLE);
			color_avatar_fl.setVisibility(View.GONE);
		}

		// Hot is parsed from a string, so a null or non-numeric value throws here. Each branch
		// covers a half-point step: 2.3 lands in the 2.5 branch, giving two full icons and a half
		// third. Icons a branch doesn't name keep the image the layout gave them.
		float fhot = Float.parseFloat(companyDatail.getHot());
		double dblHot= fhot;
		// Anything at or below 0.5, including 0 and negative values, still gets a half first icon.
		if (dblHot<=0.5){
			hot_1.setImageResource(R.drawable.authentication_hot_half);
		}else if (fhot<=1) {
			hot_1.setImageResource(R.drawable.authentication_hot_y);
		}else if(dblHot<=1.5) {
			hot_1.setImageResource(R.drawable.authentication_hot_y);
			hot_2.setImageResource(R.drawable.authentication_hot_half);
		}else if(fhot<=2) {
			hot_1.setImageResource(R.drawable.authentication_hot_y);
			hot_2.setImageResource(R.drawable.authentication_hot_y);
		}else if(dblHot<=2.5) {
			hot_1.setImageResource(R.drawable.authentication_hot_y);
			hot_2.setImageResource(R.drawable.authentication_hot_y);
			hot_3.setImageResource(R.drawable.authentication_hot_half);
		}else if(fhot<=3) {
			hot_1.setImageResource(R.drawable.authentication_hot_y);
			hot_2.setImageResource(R.drawable.authentication_hot_y);
			hot_3.setImageResource(R.drawable.authentication_hot_y);
		}else if(dblHot<=3.5) {
			hot_1.setImageResource(R.drawable.authentication_hot_y);
			hot_2.setImageResource(R.drawable.authentication_hot_y);
			hot_3.setImageResource(R.drawable.authentication_hot_y);
			hot_4.setImageResource(R.drawable.authentication_hot_half);
		}else if (fhot <=4) {
			hot_1.setImageResource(R.drawable.authentication_hot_y);
			hot_2.setImageResource(R.drawable.authentication_hot_y);
			hot_3.setImageResource(R.drawable.authentication_hot_y);
			hot_4.setImageResource(R.drawable.authentication_hot_y);
		} else if (dblHot <=4.5) {
			hot_1.setImageResource(R.drawable.authentication_hot_y);
			hot_2.setImageResource(R.drawable.authentication_hot_y);
			hot_3.setImageResource(R.drawable.authentication_hot_y);
			hot_4.setImageResource(R.drawable.authentication_hot_y);
			hot_5.setImageResource(R.drawable.authentication_hot_half);
		} else {
			hot_1.setImageResource(R.drawable.authentication_hot_y);
			hot_2.setImageResource(R.drawable.authentication_hot_y);
			hot_3.setImageResource(R.drawable.authentication_hot_y);
			hot_4.setImageResource(R.drawable.authentication_hot_y);
			hot_5.setImageResource(R.drawable.authentication_hot_y);
		}
		score.setText(companyDatail.getHot_score()+"分");
		stars.setText(companyDatail.getCollection());
		sees.setText(companyDatail.getPage_views());
		// A missing comment, including one dropped in parse, shows 0 for all three review scores.
		if (companyDatail.getComment()!=null){
			khpj.setText("客户评价 "+companyDatail.getComment().getKehu_score());
			ygpj.setText("员工评价 "+companyDatail.getComment().getStaff_score());
			gzpj.setText("公众评价 "+companyDatail.getComment().getGeneral_score());
		}else{
			khpj.setText("客户评价 0");
			ygpj.setText("员工评价 0");
			gzpj.setText("公众评价 0");
		}

		info_lay_1.setVisibility(View.VISIBLE);
		info_lay_2.setVisibility(View.VISIBLE);
		// Both info blocks are revealed only here, after everything above has been set.
		progressbar.setVisibility(View.GONE);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest hr) {
		// Only request 700, the service-admin update, gets the blocking dialog; other ids pass
		// through untouched.
		if (hr.getId() == 700) {
			showProgressDialog("请稍后");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest hr) {
		// Closes the dialog that callBeforeDataBack opened for the same id.
		if (hr.getId() == 700) {
			cancelProgressDialog();
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest hr, BaseResult result) {
		// After the server accepts the new service admins, the local database is brought in line.
		// Flags for this group are cleared first, then set to 1 for each picked uid, so users
		// dropped from the selection lose their flag. An empty selection only clears.
		if (hr.getId() == 700) {
			ToastUtil.showToast(mappContext, "设置成功");
			String myuid = getCurrentUser().getId();
			if (!TextUtils.isEmpty(member_uids)) {
				String[] uids = member_uids.split(",");
				AllUserDBClient.get(mappContext, myuid).clearServiceFlag(myuid,group.getGroup_id());
				AllUserDBClient.get(mappContext, myuid).setServiceFlag(myuid,uids,group.getGroup_id(), 1);
			} else {
				AllUserDBClient.get(mappContext, myuid).clearServiceFlag(myuid,group.getGroup_id());
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest hr, BaseResult result) {
		// Shows the server's message; the local service flags are left as they were.
		if (hr.getId() == 700) {
			ToastUtil.showToast(mappContext, result.getMsg());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.expirelay:
				Intent intent1 = new Intent(mContext, AuthenticationTipsActivity.class);
				intent1.putExtra("group",group);
				intent1.putExtra("entry", 2);
				// Reads companyDueTime, which is set only after the due-time request has
				// succeeded.
				intent1.putExtra("companyDueTime",companyDueTime.getExpire_time());
				intent1.putExtra("brenew",true);
				startActivity(intent1);
				break;
			case R.id.infolay:
				Intent intent = new Intent(mContext, EditCompanyInfoActivity.class);
				intent.putExtra("role","leader");
				intent.putExtra("industry_name",group.getIndustry_name());
				intent.putExtra("groupinfo",group);
				// Started with request code 2, which has no branch in onActivityResult here, so
				// only the super call sees its result.
				startActivityForResult(intent,2);
				break;
			case R.id.pjlay:
				Intent intent2 = new Intent(mContext, InfoStreamBusinessActivity.class);
				// This page and the web pages below are all keyed on the current group's company
				// code.
				String url1 = "https://web.app.example/enterprise/v3/#/evallist?credit_code="+group.getCompany_code();
				intent2.putExtra("title","企业评价");
				intent2.putExtra("weburl",url1);
				startActivity(intent2);
				break;
			case R.id.wdlay:
				Intent intent3 = new Intent(mContext, InfoStreamBusinessActivity.class);
				String url = "https://web.app.example/enterprise/v3/#/queslist?credit_code="+group.getCompany_code();
				intent3.putExtra("title","企业问答");
				intent3.putExtra("weburl",url);
				startActivity(intent3);
				break;
			// Both views open the same company detail page, and no title is passed.
			case R.id.info_lay_2:
			case R.id.temp3:
				Intent intent4 = new Intent(mContext, InfoStreamBusinessActivity.class);
				String url2 = "https://web.app.example/enterprise/v3/#/detail?creditcode="+group.getCompany_code();
				intent4.putExtra("weburl",url2);
				startActivity(intent4);
				break;
			case R.id.productCommentRl://服务评论
				Intent serviceComtenIntent = new Intent(mContext, InfoStreamBusinessActivity.class);
				String url3 = "https://web.app.example/enterprise/v3/#/sevalmanager?credit_code="+group.getCompany_code();
				serviceComtenIntent.putExtra("weburl",url3);
				startActivity(serviceComtenIntent);
				break;
			case R.id.productManagerRl://服务管理
				Intent productManagerIntent = new Intent(mContext, BusinessProductManageActivity.class);
				productManagerIntent.putExtra("businessId", group.getCompany_code());
				startActivity(productManagerIntent);
				break;
			case R.id.right_icon:
				// Reachable only when onCreate made right_icon visible.
				selectCompanyServicer();
				break;
		}
	}

	/**
	 * Opens the member picker with request code 11: multi-select, no group selection, uids only.
	 * It then starts the background task that fills SelUserDataHolder, which happens after the
	 * picker has been started.
	 */
	private void selectCompanyServicer() {
		Intent intent=new Intent(mContext, SelUserActivity.class);
		intent.putExtra("maxnum", 2000);
		intent.putExtra("sel_group", false);
		intent.putExtra("force_multisel", true);
		intent.putExtra("bottom_in_out", false);
		intent.putExtra("showOnlyNumber", true);
		intent.putExtra("titlestr", "设置管理员");
		intent.putExtra("only_ret_uid", true);
		this.startActivityForResult(intent, 11);
		rightInLeftOut();
		new getAllUserTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 11 is handled here, and a cancelled pick sends nothing. A null sel_uids
		// becomes an empty string, which is sent as is and, on success, clears every service flag
		// for the group.
		if (requestCode==11) {
			if (resultCode != RESULT_OK)
				return;
			member_uids = data.getStringExtra("sel_uids");
			if(member_uids==null)
				member_uids="";
			setServiceAdmin();
		}
	}

	/* 说明：设置企业的管理员 */
	public void setServiceAdmin() {
		String url = addCompanyWebService("members/serviceadmin");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("node_id", group.getGroup_id());
		params.put("uids",member_uids);

		// Id 700 ties this request to callBeforeDataBack, callAfterDataBack and the two server
		// callbacks above.
		HttpRequest hr = new HttpRequest(700, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				// The anonymous GResult turns the payload into a plain BaseResult.
				GResult<BaseResult> result = new GResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
				return result;
			}
		};
		getDataFromServer_OAuth(hr);
	}

	/**
	 * Builds the picker's data off the main thread: the group's members minus excluded users, plus
	 * the subset already flagged as service admins.
	 */
	private class getAllUserTask extends AsyncTask<String, Void, Void> {
		private ArrayList<DdUser> dduserList=new ArrayList<>();
		private ArrayList<DdUser> userselList=new ArrayList<>();
		private String groupid;
		private String myuid;

		@Override
		protected void onPreExecute() {
			// Read on the main thread before the background work starts.
			myuid = getCurrentUser().getId();
		}

		@Override
		protected Void doInBackground(String... params) {
			groupid = group.getGroup_id();
			String owner_uid = String.valueOf(group.getAuthentication_uid());
			dduserList = AllUserDBClient.get(mContext, myuid).getGroupUers_dd(myuid,groupid);
			// 过滤掉自己、管理员和认证人
			if (dduserList != null) {
				// Removal goes through the iterator because the list changes while it is walked.
				// Any one of the three checks removes the user: self, admin or leader, or the
				// authentication uid.
				Iterator<DdUser> iterator = dduserList.iterator();
				while (iterator.hasNext()) {
					DdUser obj = iterator.next();
					if (obj.getUid().equals(getCurrentUser().getId())) {
						iterator.remove();
					} else if ("admin".equals(obj.getRole()) || "leader".equals(obj.getRole())) {
						iterator.remove();
					}else if (obj.getUid().equals(owner_uid)){
						iterator.remove();
					}
				}
			}

			if (dduserList != null && dduserList.size() > 0) {
				for (DdUser obj : dduserList) {
					// Users without an index letter get one from their remark, or from their name
					// when no remark is set.
					if (isNull(obj.getLetter())) {
						String s = !isNull(obj.getRemark()) ? obj.getRemark() : obj.getName();
						String letter = BaseUtil.getLetter(s);
						obj.setLetter(letter);
					}
				}
			}
			if (dduserList != null && dduserList.size() > 0) {
				for (DdUser obj : dduserList) {
					// Flag value 1 is what callBackForServerSucess writes for picked uids, so
					// these users form the current selection.
					if (obj.getServiceFlag()==1)
					userselList.add(obj);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Hands over an empty group list, the filtered users and the current service admins;
			// if the database returned null, null is passed as the user list.
			SelUserDataHolder.getInstance().setData(new ArrayList<DdGroup>(), dduserList,userselList);
		}
	}
}
