/*
 * Shows the settings screen for one company group and sends each row tap to the matching screen or
 * server call. getExras takes a copy of the member list from the shared TempDataUtil slot, and the
 * member-management rows put that list back into the slot just before starting
 * ManageCompanyActivity. The caller's role decides which rows are visible and whether the bottom
 * button dissolves or leaves the company. Local broadcasts about removed members, new admins, new
 * leaders or a handed-over company reload or re-rank the held member list. A desktop shortcut can
 * be built from the group avatar after launcher providers are queried for an existing one with the
 * same title.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.crm.AddCustomerChooseActivity;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.dialog.RemoveDialog;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.parent_son_company.activity.AddParentCompanyActivity;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.SwitchView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Uses role, groupid, groupinfo and userList, which getExras fills from the launching intent and
 * the shared slot, and groupauth, which is only forwarded unchanged to ManageCompanyActivity.
 */
public class CompanyHomePageSettingActivity extends GroupInfoBaseActivity implements View.OnClickListener{

	
	private RelativeLayout groupInfoLayout;
	private RelativeLayout inviteMemberLayout;
	private RelativeLayout settingleaderlayout;
	private RelativeLayout removeMemberLayout;
	
	private RelativeLayout shorCuntLayout;
	private RelativeLayout add_parent_company_layout;
	
	private RelativeLayout remiseGroupLayout;
	
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private TextView delView;
	private RelativeLayout addCustomerLayout;
	
	private SwitchView swichNoticeShow;		//免打扰显示
	
	/**
	 * Kept as a field so the cancel and ok listeners of the leave dialog can dismiss the same
	 * dialog instance they were attached to.
	 */
	AlertDialog dlg;
	private ImageView redImgShortcut;
	/**
	 * Only read so it can be passed on to EditCompanyInfoActivity.
	 */
	private String industry_name;
	/**
	 * Registered in onCreate with the app-wide LocalBroadcastManager and unregistered in
	 * onDestroy; without the unregister the singleton would keep holding this anonymous receiver
	 * and, through it, the destroyed activity.
	 */
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private Handler mHandler = new Handler();
	private Runnable checkShortCutRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companyhomepage_setting);
		
		// Runs after setContentView and needs swichNoticeShow already found and groupid already
		// read, since the switch state is computed from them; a null groupid leaves the switch on.
		set_hx_box();
		
		//注册广播
		mFilter = new IntentFilter("org.lanvavo.dingwork.delgroupuser");										//剔除用户
		mFilter.addAction("org.lanvavo.dingwork.setadmin");													//群主更换管理员
		
		mFilter.addAction("org.lanvavo.dingwork.setleader");													//设置职务领导
		mFilter.addAction("org.lanvavo.dingwork.remisegroup");													//群主移交权限
		
		// Every registered action goes to handleEvent, which decides by action string what to
		// reload or re-sort.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}
	
	@Override
	protected void onDestroy() {
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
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
		groupInfoLayout = (RelativeLayout) findViewById(R.id.edit_group_info_layout);
		inviteMemberLayout = (RelativeLayout) findViewById(R.id.invite_member_layout);
		settingleaderlayout = (RelativeLayout) findViewById(R.id.setting_leader_layout);
		removeMemberLayout = (RelativeLayout) findViewById(R.id.remove_member_layout);
		
		shorCuntLayout = (RelativeLayout) findViewById(R.id.shortcut_layout);
		shorCuntLayout.setVisibility(View.GONE);
		
		add_parent_company_layout = (RelativeLayout) findViewById(R.id.add_parent_company_layout);
		
		
		remiseGroupLayout = (RelativeLayout) findViewById(R.id.remise_group_layout);
		swichNoticeShow = (SwitchView) findViewById(R.id.usetx_box);		
		addCustomerLayout = (RelativeLayout)findViewById(R.id.add_customer_layout);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		delView = (TextView) findViewById(R.id.delview);
		redImgShortcut = (ImageView) findViewById(R.id.red_point_shortcut);
	}

	@Override
	protected void getExras() {
		role = mIntent.getStringExtra("role");
		
		groupid = mIntent.getStringExtra("groupid");
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		
		// 获取群组成员
		userList = TempDataUtil.copyData(TempDataUtil.getInstance().getUserList());			// 使用前clone数据，源数据在别处有作用 
		// Emptying the shared slot after copying keeps a later screen from picking up this list by
		// accident; onClick refills the slot right before handing the list to
		// ManageCompanyActivity.
		TempDataUtil.getInstance().setUserList(null);
		// Sorted once on arrival; handleEvent re-sorts with sortlist after admin, transfer or
		// leader changes.
		GroupUtil.sortUserlist(userList);
		
		industry_name = mIntent.getStringExtra("industry_name");
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		title.setText(R.string.setting);
		back.setOnClickListener(this);
		right.setVisibility(View.GONE);
		delView.setOnClickListener(this);
		
		groupInfoLayout.setOnClickListener(this);
		removeMemberLayout.setOnClickListener(this);
		inviteMemberLayout.setOnClickListener(this);
		remiseGroupLayout.setOnClickListener(this);
		add_parent_company_layout.setOnClickListener(this);
		
		if(!BaseUtil.isManager(role)) { //管理员能看的到，看不到的部分
			groupInfoLayout.setVisibility(View.GONE);
			settingleaderlayout.setVisibility(View.GONE);
			removeMemberLayout.setVisibility(View.GONE);
			remiseGroupLayout.setVisibility(View.GONE);
			add_parent_company_layout.setVisibility(View.GONE);
		}
		else if("leader".equals(role)){//董事长看不到的位置
			remiseGroupLayout.setVisibility(View.GONE);
		}
		
		// Only the admin role gets the dissolve wording; every other role, leader included, gets
		// the leave wording, and onClick picks the dialog by the same test.
		if("admin".equals(role)) {
			delView.setText("解散企业");
		}
		else {
			delView.setText("退出企业");
		}
		
		shorCuntLayout.setOnClickListener(this);
		settingleaderlayout.setOnClickListener(this);
		addCustomerLayout.setOnClickListener(this);
		checkShortCutRunnable = new Runnable() {
			public void run() {
				if(hasShortcut(CompanyHomePageSettingActivity.this, groupinfo.getNickname())){
					ToastUtil.showToast(CompanyHomePageSettingActivity.this,"已将团队\""+groupinfo.getNickname()+"\"添加至桌面");
				}
			}
		};
	}
	
	/**
	 * The switch is on unless groupid appears in the app's list of notification-disabled groups;
	 * for example the list {"g1","g2"} with groupid "g2" turns it off, while an empty or null list
	 * leaves it on.
	 */
	private void set_hx_box(){		
		boolean isopen=true;
		
		String[] hxids = getApplicationContext().getHxDisabledGroups();
		if(hxids != null && hxids.length > 0){
			for(String id : hxids) {
				if(groupid != null && id.equals(groupid)){
					isopen = false;
					break;
				}
			}
		}
		
		swichNoticeShow.setSwitch(isopen);
		swichNoticeShow.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(View arg0) {				
				addorremove_hxdisable(false);
			}
			
			@Override
			public void toggleToOff(View arg0) {				
				addorremove_hxdisable(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Request codes 1 (invite), 2 (edit info) and 3 (transfer) go to startActivityForResult,
		// but onActivityResult acts only on 2; the leader and removal rows start without a result.
		switch (v.getId()) {
		case R.id.add_parent_company_layout:
			intent = new Intent(mContext, AddParentCompanyActivity.class);
			intent.putExtra("myCompanyId", groupid);
			intent.putExtra("myCompanyName", groupinfo.getNickname());
			startActivity(intent);
			break;
		case R.id.remise_group_layout:
			intent = new Intent(mappContext, ManageCompanyActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			
			// The slot was emptied in getExras, so the current list is put back for
			// ManageCompanyActivity; the type extra 3, 4 or 1 is what tells the three
			// ManageCompanyActivity launches apart.
			if(userList!=null) {
				TempDataUtil.getInstance().setUserList(userList);
			}
			
			intent.putExtra("type", 3);
			intent.putExtra("groupauth",groupauth);
			startActivityForResult(intent,3);
			
			break;
		case R.id.edit_group_info_layout:
			// Editing needs groupinfo; with it null the tap does nothing.
			if(groupinfo!=null){
			intent = new Intent(mContext, EditCompanyInfoActivity.class);
			intent.putExtra("role", role);
			intent.putExtra("industry_name", industry_name);
			intent.putExtra("groupinfo", groupinfo);
			startActivityForResult(intent,2);
			}
			break;
		case R.id.setting_leader_layout:
			intent = new Intent(mappContext, ManageCompanyActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			
			if(userList!=null) {
				TempDataUtil.getInstance().setUserList(userList);
			}
			
			intent.putExtra("type", 4);
			intent.putExtra("groupauth",groupauth);
			startActivity(intent);
			break;
		case R.id.remove_member_layout:
			intent = new Intent(mappContext, ManageCompanyActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			
			if(userList!=null) {
				TempDataUtil.getInstance().setUserList(userList);
			}
			
			intent.putExtra("type", 1);
			intent.putExtra("role", role);
			intent.putExtra("groupauth",groupauth);
			startActivity(intent);
			break;
		case R.id.invite_member_layout:

			intent = new Intent(mappContext, SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 2);
			intent.putExtra("team_add", true);
			intent.putExtra("type", 2);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("from_path", "GroupHomePageSettingActivity");
			// Client ids of current members go out as haved_ids; with userList null an empty list
			// is sent.
			ArrayList<String> havaIds = new ArrayList<String>();
			
			if(userList!=null){
				for (SimpleUser item : userList) {
					havaIds.add(item.getClient_id());
				}
			}

			intent.putStringArrayListExtra("haved_ids", havaIds);
			startActivityForResult(intent, 1);
			
			break;
		case R.id.button_title_left:
			finish();
			break;
		case R.id.delview:
			if("admin".equals(role)){
				showRemoveDialog();
			}
			else{
				showRemoveOrQuitDilog();
			}
			
			break;
		case R.id.shortcut_layout:
			// Storing true under this key is what hides the red dot, and freshRedPoint reads it at
			// once so the dot disappears before the shortcut work starts.
			PreferenceUtil.putBoolean2(this, "action.showgrouphomesetting", true);
			freshRedPoint();
			createShortCut(groupinfo.getNickname());
			break;
		case R.id.add_customer_layout:
			BaseUtil.setUmengEvent(mappContext,  "crm_companyhomepage_setup_addcustomer");
			AddCustomerChooseActivity.startAction(this, groupinfo, "company", 1);
		default:
			break;
		}
	}
	
	/**
	 * Used for the admin role: confirming the RemoveDialog starts the dissolve request directly.
	 */
	private void showRemoveDialog() {
		RemoveDialog removeDialog = new RemoveDialog(this,"1");
		removeDialog.setOnDialogClickListener(new RemoveDialog.OnDialogClickListener() {
			@Override
			public void dialogClickOkListener() {
				remove_company();
			}
		});
		removeDialog.show();
	}

	/**
	 * Reached for every non-admin role, so its ok button ends up calling quit_company.
	 */
	private void showRemoveOrQuitDilog() {
		dlg = new AlertDialog.Builder(this).create(); 
		// show() comes before setContentView so the custom layout replaces the default content the
		// dialog sets up when first shown.
		dlg.show(); 
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow(); 
		window.setWindowAnimations(R.style.dialog_style);  		//添加动画   
		window.setContentView(R.layout.dialog_my2); 
		TextView msg = (TextView)window.findViewById(R.id.msg);
		if("admin".equals(role)) {
			msg.setText("确定要解散企业？");
		}
		else{
			msg.setText("确定要退出企业 ？");
		}
		TextView cancel = (TextView)window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView)window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if ("admin".equals(role)) {
					remove_company();
				} else {
					quit_company();
				}
			}
		});
	}
	
	
	/**
	 * 解散企业
	 */
	public void remove_company() { 
		// Posts the group id under the key id to companies/dissolve through the OAuth request
		// helper, tagged with request id 326; the reply is parsed into a GResult holding a
		// BaseResult.
		String url = addCompanyWebService("companies/dissolve");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", groupinfo.getGroup_id());
		getDataFromServer_OAuth(new HttpRequest(326,url ,params) {
			
			
			@Override
			public Object parse(JSONObject parseJSON) throws DataParseException {
				return new GResult<BaseResult>(parseJSON) {

					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	
	/**
	 * 退出企业
	 */
	public void quit_company() { 
		// Same flow as remove_company, but the group id goes under node_id to members/leave and
		// the request is tagged 327.
		String url = addCompanyWebService("members/leave");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("node_id", groupinfo.getGroup_id());
		getDataFromServer_OAuth(new HttpRequest(327,url ,params) {
			
			
			@Override
			public Object parse(JSONObject parseJSON) throws DataParseException {
				return new GResult<BaseResult>(parseJSON) {

					@Override
					public BaseResult parse(JSONObject json) throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here keeps the red dot in step with the stored preference each time the
		// screen comes back to the front.
		freshRedPoint();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, and among the rest only request 2 (company
		// info edited) is handled.
		if(resultCode != RESULT_OK) return;
		switch(requestCode) {
		case 2://改变群组信息
			// The edit result is passed up with type editinfo added, and this screen closes so its
			// caller receives it.
			Bundle bundle = new Bundle();
			bundle.putString("type", "editinfo");
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	
	/**
	 * Removal, transfer and leader changes reload the member list from the local user database for
	 * the current user and group; only transfer and leader changes then re-sort, so after a
	 * removal the list keeps whatever order the database returns.
	 */
	private void handleEvent(Intent data) {
		String action = data.getAction();
		if ("org.lanvavo.dingwork.delgroupuser".equals(action)) {// 移除用户的操作动作
			AllUserDBClient db_c = AllUserDBClient.get(mappContext, getCurrentUser().getId());
			userList = db_c.getGroupUers_s(getCurrentUser().getId(), groupid);
		} else if ("org.lanvavo.dingwork.setadmin".equals(action)) {// 群主更换管理员
			// member_uids is a comma list of the new admins; e.g. "a,b" gives users a and b
			// admin_flag 1 and role leader, demotes a user c with flag 1 to 0 and employee, and
			// leaves a user with flag 2 untouched. An empty value demotes everyone except flag 2.
			String member_uids = data.getStringExtra("member_uids");
			String[] ids = null;
			if(!TextUtils.isEmpty(member_uids)) {
				ids = member_uids.split(",");
			}
			
			for(SimpleUser u : userList) {
				boolean bIsAdmin = false;
				if(ids != null) {
					for(String id : ids) {
						if(u.getClient_id().equals(id)) {
							bIsAdmin = true;
							break;
						}
					}
				}
				
				if(bIsAdmin) {
					u.setadmin_flag(1);
					u.setRole("leader");
				}
				else {
					if(u.getadmin_flag()!=2) {
						u.setadmin_flag(0);
						u.setRole("employee");
					}
				}			
			}
			sortlist();
		}
		else if ("org.lanvavo.dingwork.remisegroup".equals(action)) {// 群主移交权限
			AllUserDBClient db_c = AllUserDBClient.get(mappContext, getCurrentUser().getId());
			userList = db_c.getGroupUers_s(getCurrentUser().getId(), groupid);
			sortlist();
		}
		else if ("org.lanvavo.dingwork.setleader".equals(action)) {// 职务董事长
			AllUserDBClient db_c = AllUserDBClient.get(mappContext, getCurrentUser().getId());
			userList = db_c.getGroupUers_s(getCurrentUser().getId(), groupid);
			sortlist();
		}
	}
	
	/**
	 * The shortcut is built only inside onLoadingComplete, so if the avatar load fails or is
	 * cancelled nothing is created and no message shows.
	 */
	private void createShortCut(final String nickname) {
		ImageLoader.getInstance().loadImage(groupinfo.getgroup_avatar(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Checked by title so a tap when the shortcut already exists shows a notice
					// instead of sending another install broadcast.
					if(hasShortcut(CompanyHomePageSettingActivity.this,nickname)){
						ToastUtil.showToast(CompanyHomePageSettingActivity.this,"团队\""+groupinfo.getNickname()+"\"已存在桌面快捷方式");
						return;
					}	
					// The outer intent is the launcher's install-shortcut broadcast; the inner one
					// is what a shortcut tap fires, carrying the group id, group name, category
					// grouphomepage and isfromshortcut.
					Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
					Intent shortcutIntent = new Intent();
					shortcutIntent.setAction("android.intent.action.gotogroup");
					shortcutIntent.addCategory("android.intent.category.DEFAULT");
					shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

					shortcutIntent.putExtra("groupidstr", groupinfo.getGroup_id());
					shortcutIntent.putExtra("groupnamestr", groupinfo.getNickname());
					shortcutIntent.putExtra("category", "grouphomepage");
					shortcutIntent.putExtra("isfromshortcut", true);
					addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					// 需要定义EXTRA_SHORTCUT_INTENT,EXTRA_SHORTCUT_NAME,EXTRA_SHORTCUT_ICON
					if (isNull(groupinfo.getgroup_avatar())){
						addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nickname);
						addShortcutIntent.putExtra("duplicate", false);
						addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.group_head), BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_group_avar)));
					}
					else{
						addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, nickname);
						addShortcutIntent.putExtra("duplicate", false);
						// 直接使用已加载的头像图片
						Bitmap bt_AT = BitmapFactory.decodeResource(getResources(), R.drawable.ic_group_avar);
						addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,createBitmap(loadedImage, bt_AT));
					}
					sendBroadcast(addShortcutIntent);
					Toast.makeText(CompanyHomePageSettingActivity.this,"已将团队\""+groupinfo.getNickname()+"\"添加至桌面", Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});

	}

	private Bitmap createBitmap(Bitmap srcBitmap) {
		if (srcBitmap == null) {
			return null;
		}
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(getResources().getColor(R.color.dwork_green));
		textPaint.setTextSize(dp2px(8));
		Rect r = new Rect();
		String str2 = "盯盯团队";
		textPaint.getTextBounds(str2, 0, str2.length(), r);
		textPaint.setDither(true);
		textPaint.setFilterBitmap(true);
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(srcBitmap, 0, 0, null);

		canvas.drawText(str2, (width - r.width()) / 2, height - r.height() / 2, textPaint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return result;
	}

	/**
	 * 根据手机分辨率从dp转成px
	 * 
	 * @param dpValue
	 * @return
	 */
	public int dp2px(int dpValue) {

		// Converts with the current display density; e.g. 8 dp at density 2.0 gives 16 px, and the
		// cast truncates any fraction toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}

	/**
	 * Clips srcBitmap to a rounded rectangle and lays bm over its top-left corner, scaled so bm's
	 * height matches srcBitmap's. A null srcBitmap gives null, which the caller then puts into the
	 * intent as the icon.
	 */
	private Bitmap createBitmap(Bitmap srcBitmap, Bitmap bm) {
		if (srcBitmap == null) {
			return null;
		}

		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();

		int width2 = bm.getWidth();
		int height2 = bm.getHeight();

		RectF rectf1 = new RectF();
		rectf1.left = 0;
		rectf1.right = width;
		rectf1.top = 0;
		// The mask stops two pixels short of the bottom, so the lowest two rows of the output stay
		// transparent.
		rectf1.bottom = height - 2;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// Corner radius is a fifth of the height; a 120x120 source gets 24 px corners.
		canvas.drawRoundRect(rectf1, height / 5f, height / 5f, paint);
		// SRC_IN keeps the next drawing only where the rounded rectangle already put pixels, which
		// crops the avatar to that shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(srcBitmap, 0, 0, paint);
		// E.g. source height 120 and a 60x40 bm give ratio 3, so the overlay becomes 180x120 and
		// the part past the output's right edge is cut off.
		float ratio = height / (float) height2;
		Bitmap bitmap2 = small(bm, ratio);
		canvas.drawBitmap(bitmap2, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return output;
	}
	
	private void freshRedPoint(){
		// The red dot shows until the shortcut row has been tapped once, since only that tap
		// stores true under this key.
		redImgShortcut.setVisibility(PreferenceUtil.getBoolean2(this, "action.showgrouphomesetting") == true ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Finds a launcher settings provider and asks its favorites table for a row whose title equals
	 * shortname; with no row it tries another launcher permission through hasShortcut2. Any
	 * exception in the lookup or query, such as a missing read permission, yields false.
	 */
	public boolean hasShortcut(Activity activity,String shortname) {
		try {
			String uriStr = "content://" + getAuthorityFromPermission(activity, "com.android.launcher.permission.READ_SETTINGS") + "/favorites?notify=true";
			Uri CONTENT_URI = Uri.parse(uriStr);
			final Cursor c = activity.getContentResolver().query(CONTENT_URI, new String[] {
				"title"
			}, "title=?", new String[] {
				shortname
			}, null);
			if (c != null && c.moveToFirst()) {
				c.close();
				return true;
			}
			else
			{
				if (c != null) {
					c.close();
				}
				return hasShortcut2(activity,shortname);
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Same query as hasShortcut against another launcher's permission, with no catch of its own,
	 * so when called from hasShortcut its exceptions end in that method's false.
	 */
	public boolean hasShortcut2(Activity activity,String shortname) {
		String uriStr = "content://" + getAuthorityFromPermission(activity, "com.meizu.flyme.launcher.permission.READ_SETTINGS") + "/favorites?notify=true";
		Uri CONTENT_URI = Uri.parse(uriStr);
		Cursor c = activity.getContentResolver().query(CONTENT_URI, new String[] {
			"title"
		}, "title=?", new String[] {
			shortname
		}, null);
		if (c != null && c.moveToFirst()) {
			c.close();
			return true;
		} 
		if (c != null) {
			c.close();
		}
		return false;
	}
	
	/**
	 * Walks every installed package's providers and returns the first authority that passes a
	 * test, so the package order from PackageManager decides the winner when several match. A null
	 * permission or no match gives null.
	 */
	private String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null)
			return null;
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						// This test ignores the permission argument: a provider whose class name
						// contains LauncherProvider and whose authority matches the pattern is
						// returned for either caller, e.g. com.android.launcher3.settings, which
						// contains launcher and ends in settings.
						if (provider.name.contains("LauncherProvider")
								&& Pattern
										.compile(".*launcher.*settings$")
										.matcher(provider.authority).find()) {
							return provider.authority;
						}
						// Otherwise a provider guarded by the requested permission, for reading or
						// for writing, is accepted.
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops any queued run of the shortcut check so it cannot fire once the screen is stopped.
		if(mHandler != null && checkShortCutRunnable != null) {
			mHandler.removeCallbacks(checkShortCutRunnable);
		}
	}
	
	/**
	 * Scales both axes by the given factor with bitmap filtering and returns a new bitmap; e.g.
	 * factor 0.5 turns 100x80 into 50x40.
	 */
	private static Bitmap small(final Bitmap b, final float raidus) {
		final Matrix matrix = new Matrix();
		matrix.postScale(raidus, raidus);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}

	/**
	 * Lists with fewer than two users are left as they are. Each user first gets a letter index
	 * from the note name, or from the nickname when isNull reports the note name empty.
	 */
	private void sortlist() {
		if(userList == null || userList.size() < 2 ) return;
		for (SimpleUser u : userList) {
			String matchname = u.getnote_nickname();
			if (isNull(matchname)) {
				matchname = u.getNickname();
			}
			u.setCharindex(BaseUtil.getLetter(matchname));
		}
		// 管理员的排在最前面
		Collections.sort(userList, new Comparator<SimpleUser>() {
			@Override
			public int compare(SimpleUser u1, SimpleUser u2) {
				// Higher admin_flag comes first; equal flags fall back to ascending letter index.
				if (u2.getadmin_flag() > u1.getadmin_flag()) {
					return 1;
				}
				else if (u2.getadmin_flag() == u1.getadmin_flag()) {
					String l1 = u2.getCharindex();
					String l2 = u1.getCharindex();
					
					if (l1.compareTo(l2) > 0) {
						return -1;
					}
					else if (l1.compareTo(l2) < 0) {
						return 1;
					} else{
						return 0;
					}
				}
				else {
					return -1;
				}
			}
		});
		
		// The second sort orders by leader_flag, highest first, and since Collections.sort is
		// stable it keeps the admin-then-letter order among equal leader flags. E.g. A(admin 2,
		// leader 0, index B), B(admin 0, leader 1, index A) and C(admin 1, leader 0, index C)
		// become A, C, B after the first pass and B, A, C after the second.
		Collections.sort(userList, new Comparator<SimpleUser>() {
			@Override
			public int compare(SimpleUser u1, SimpleUser u2) {				
				if(u2.getLeader_flag() > u1.getLeader_flag()){
					return 1;
				}
				else if(u2.getLeader_flag() == u1.getLeader_flag()){
					return 0;
				}
				else{
					return -1;
				}
			}
		});
	}
}
