/*
 * Settings screen for one group, which is either a team or a department (type 1). It shows or
 * hides rows by role and type, and opens the member-management screens. It keeps two switches: a
 * notification switch backed by the app's disabled-group list, and a visibility switch sent to the
 * server as request 707. getExras takes the member list from the TempDataUtil singleton, and local
 * broadcasts about removed members, admins or transfers reload or re-rank that list. Adding a
 * shortcut loads the group avatar, checks the launcher's favorites for an existing entry, then
 * either pins through ShortcutManager on Android 8.0+ or broadcasts INSTALL_SHORTCUT with a
 * composed icon.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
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
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.dialog.RemoveDialog;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NearGroup;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.receiver.MyBootReceiver;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.SwitchView;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class GroupHomePageSettingActivity extends GroupInfoBaseActivity implements
		View.OnClickListener {
	/**
	 * Setting rows; which ones are visible is decided in setListener from role and type.
	 */
	private RelativeLayout groupInfoLayout, mangerLayout, inviteMemberLayout,
			removeMemberLayout, shorCuntLayout, remiseGroupLayout, transferlay;
	/**
	 * Notification switch (set_hx_box) and department-visibility switch (setDepartmentsVisable).
	 */
	private SwitchView swichNoticeShow, onlySelfCompanyLookSwitchView;
	private RelativeLayout onlySelfCompanyLooklay;
	private ImageButton back, right;
	private TextView title, delView, edit_info_txt;
	private ImageView redImgShortcut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouphomepage_setting);
		// set_hx_box and the manager block below read swichNoticeShow, groupid, role and
		// groupinfo, so these must already be assigned by the time super.onCreate returns.
		set_hx_box();
		// The three actions are routed to handleEvent; the receiver is unregistered in onDestroy.
		mFilter = new IntentFilter("org.lanvavo.dingwork.delgroupuser");
		mFilter.addAction("org.lanvavo.dingwork.setadmin");
		mFilter.addAction("org.lanvavo.dingwork.remisegroup");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);

		// The switch is inverted relative to the server flag: visable_to_child 1 shows the switch
		// off, and 0 shows it on. Turning it on therefore sends visable "0", and turning it off
		// sends "1".
		if (BaseUtil.isManager(role)) {
			if (1 == groupinfo.getVisable_to_child()) {
				onlySelfCompanyLookSwitchView.setSwitch(false);// 开关关
			} else {
				onlySelfCompanyLookSwitchView.setSwitch(true);// 开关开
			}

			onlySelfCompanyLookSwitchView
					.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
						@Override
						public void toggleToOn(View v) {// 开
							setDepartmentsVisable(false);
						}

						@Override
						public void toggleToOff(View v) {// 关
							setDepartmentsVisable(true);
						}
					});
		}
	}

	/**
	 * Posts node_id and visable ("1" or "0") to departments/visable under request id 707. The
	 * result arrives in callBackForServerSucess or callBackForServerFailed, which use that id to
	 * tell this request apart from the base class's requests.
	 */
	private void setDepartmentsVisable(boolean ifOpen) {
		String url = addCompanyWebService("departments/visable");
		HashMap<String, String> map = new HashMap<String, String>();
		if (ifOpen) {
			map.put("visable", "1");
		} else {
			map.put("visable", "0");
		}
		map.put("node_id", groupid);
		HttpRequest request = new HttpRequest(707,
				url, map) {
			@Override
			public Object parse(JSONObject jsonobj) throws DataParseException {
				return new GResult<NearGroup>(jsonobj) {
					@Override
					public NearGroup parse(JSONObject jsonobj)
							throws DataParseException {
						return new NearGroup(jsonobj);
					}
				};
			}
		};
		getDataFromServer_OAuth(request);
	}

	/**
	 * 接口回调区
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Any other request id belongs to the base activity and is passed through untouched.
		if (request.getId() != 707) {
			super.callBackForServerSucess(request, result);
			return;
		}
		String visable = request.getParams().get("visable");

		// Re-syncs the switch with the value actually sent: "1" leaves it off and "0" leaves it
		// on. setSwitch is only called when the state differs.
		if ("1".equals(visable)) {
			if (onlySelfCompanyLookSwitchView.isOpened()) {
				onlySelfCompanyLookSwitchView.setSwitch(false);
			}
		} else {
			if (!onlySelfCompanyLookSwitchView.isOpened()) {
				onlySelfCompanyLookSwitchView.setSwitch(true);
			}
		}

		Intent intent = new Intent(
				"org.lanvavo.dingwork.company.departments_visable");
		intent.putExtra("workgroup_id", groupid);
		// visable is always "1" or "0" here, so parseInt gives 1 or 0 for listeners of the
		// departments_visable broadcast.
		intent.putExtra("visable", Integer.parseInt(visable));
		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		if (request.getId() != 707) {
			super.callBackForServerFailed(request, result);
			return;
		}

		// On failure the switch is put back to its state before the toggle. For example, "1" was
		// sent from toggleToOff, so the switch is turned back on.
		String visable = request.getParams().get("visable");
		ToastUtil.showToast(mContext, "操作失败，请稍后再试");
		if ("1".equals(visable)) {
			onlySelfCompanyLookSwitchView.setSwitch(true);
		} else {
			onlySelfCompanyLookSwitchView.setSwitch(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver in onCreate; getInstance returns the same manager for the
		// app context.
		if (mReceiver != null)
			LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(
					mReceiver);

		super.onDestroy();
	}

	@Override
	protected void findView() {
		groupInfoLayout = (RelativeLayout) findViewById(R.id.edit_group_info_layout);
		mangerLayout = (RelativeLayout) findViewById(R.id.setting_manager_layout);
		inviteMemberLayout = (RelativeLayout) findViewById(R.id.invite_member_layout);
		removeMemberLayout = (RelativeLayout) findViewById(R.id.remove_member_layout);
		shorCuntLayout = (RelativeLayout) findViewById(R.id.shortcut_layout);
		transferlay = (RelativeLayout) findViewById(R.id.transferlay);
		remiseGroupLayout = (RelativeLayout) findViewById(R.id.remise_group_layout);
		swichNoticeShow = (SwitchView) findViewById(R.id.usetx_box);
		onlySelfCompanyLookSwitchView = (SwitchView) findViewById(R.id.onlySelfCompanyLookSwitchView);
		onlySelfCompanyLooklay = (RelativeLayout) findViewById(R.id.onlySelfCompanyLooklay);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		delView = (TextView) findViewById(R.id.delview);
		edit_info_txt = (TextView) findViewById(R.id.edit_info_txt);
		redImgShortcut = (ImageView) findViewById(R.id.red_point_shortcut);
	}

	@Override
	protected void getExras() {
		role = mIntent.getStringExtra("role");
		groupid = mIntent.getStringExtra("groupid");
		groupinfo = (Group) mIntent.getParcelableExtra("groupinfo");
		// The member list is handed over through the TempDataUtil singleton rather than the
		// intent. It is cleared right away so a later screen cannot pick up a stale list, then
		// sorted.
		userList = TempDataUtil.getInstance().getUserList();
		TempDataUtil.getInstance().setUserList(null);
		GroupUtil.sortUserlist(userList);
		// Defaults to 0 (team); 1 marks a department group.
		type = mIntent.getIntExtra("type", 0);
	}

	@Override
	protected void setListener() {
		super.setListener();
		title.setText(R.string.setting);
		back.setOnClickListener(this);
		right.setVisibility(View.GONE);
		delView.setOnClickListener(this);
		mangerLayout.setOnClickListener(this);
		groupInfoLayout.setOnClickListener(this);
		removeMemberLayout.setOnClickListener(this);
		inviteMemberLayout.setOnClickListener(this);
		remiseGroupLayout.setOnClickListener(this);
		transferlay.setOnClickListener(this);
		// Managers get the info, admin, remove and visibility rows; only the "admin" role also
		// gets the transfer row.
		if (BaseUtil.isManager(role)) {
			mangerLayout.setVisibility(View.VISIBLE);
			groupInfoLayout.setVisibility(View.VISIBLE);
			removeMemberLayout.setVisibility(View.VISIBLE);
			onlySelfCompanyLooklay.setVisibility(View.VISIBLE);
		}
		if ("admin".equals(role)) {
			remiseGroupLayout.setVisibility(View.VISIBLE);
		}

		// A department group hides the admin, remove, transfer and shortcut rows even for
		// managers, overriding the visibility set above.
		if (type == 1) {// 部群
			edit_info_txt.setText("编辑部门资料");
			mangerLayout.setVisibility(View.GONE);
			removeMemberLayout.setVisibility(View.GONE);
			remiseGroupLayout.setVisibility(View.GONE);
			shorCuntLayout.setVisibility(View.GONE);
		}

		// The bottom button reads "leave department" for type 1, "dismiss team" for a team admin,
		// and "leave team" otherwise. onClick branches on the same conditions.
		if (type == 1) {
			delView.setText("退出部门");
		} else if ("admin".equals(role)) {
			delView.setText("解散团队");
		} else {
			delView.setText("退出团队");
		}

		shorCuntLayout.setOnClickListener(this);

		// When run, shows a toast only if a launcher shortcut titled with the group nickname now
		// exists. onStop removes any pending run from mHandler.
		checkShortCutRunnable = new Runnable() {
			@Override
			public void run() {
				if (hasShortcut(GroupHomePageSettingActivity.this,
						groupinfo.getNickname())) {
					ToastUtil.showToast(GroupHomePageSettingActivity.this,
							"已将团队\"" + groupinfo.getNickname()
									+ "\"添加至桌面");
				}
			}
		};
	}

	/**
	 * The switch starts on unless this groupid appears in the app's disabled-group array. A null
	 * or empty array leaves it on.
	 */
	private void set_hx_box() {
		boolean isshow = true;
		String[] disablegroup = getApplicationContext()
				.getHxDisabledGroups();
		if (disablegroup != null && disablegroup.length > 0) {
			for (String groupid : disablegroup) {
				if (this.groupid != null && groupid.equals(this.groupid)) {
					isshow = false;
					break;
				}
			}
		}
		swichNoticeShow.setSwitch(isshow);
		swichNoticeShow.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View v) {// 开
				// Turning the switch on passes false and turning it off passes true, so the
				// argument is the inverse of the switch state.
				addorremove_hxdisable(false);
			}

			@Override
			public void toggleToOff(View v) {// 关
				addorremove_hxdisable(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.shortcut_layout:
			// Records that the shortcut row has been opened, so freshRedPoint hides its red dot
			// from now on.
			PreferenceUtil.putBoolean2(GroupHomePageSettingActivity.this, "action.showgrouphomesetting", true);
			freshRedPoint();
			createShortCut(groupinfo.getNickname());
			break;
		case R.id.button_title_left:
			finish();
			break;
		case R.id.delview:// 删除按钮
			// Only an admin of a team (type 0) gets the dismiss dialog; everyone else, including
			// department groups, goes through listdialog_2.
			if (type == 0
					&& "admin".equals(role)) {
				showRemoveDialog();
			} else {
				listdialog_2();
			}
			break;
		case R.id.edit_group_info_layout:// 编辑团队资料
			if (groupinfo != null) {
				intent = new Intent(mContext, EditTeamNameActivity.class);

				intent.putExtra("groupinfo", groupinfo);
				intent.putExtra("type", type);
				intent.putExtra("role", role);
				// Request code 2 is the only one onActivityResult acts on.
				startActivityForResult(intent, 2);
			}
			MobclickAgent.onEvent(mappContext,
					"setting_edit_workgroup");
			break;
		case R.id.invite_member_layout:
			intent = new Intent(mappContext, SelMemberFragmentActivity.class);
			intent.putExtra("list_type",
					2);
			intent.putExtra("team_add", true);
			intent.putExtra("type", type);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("from_path", "GroupHomePageSettingActivity");
			// Client ids of current members are passed as haved_ids so the selection screen knows
			// who is already in the group.
			ArrayList<String> list = new ArrayList<String>();
			if (null != userList) {
				for (SimpleUser good : userList) {
					list.add(good.getClient_id());
				}
			}
			intent.putStringArrayListExtra("haved_ids", list);
			startActivityForResult(intent, 1);
			MobclickAgent.onEvent(mappContext,
					"setting_invite_workgroup_member");
			break;
		case R.id.remise_group_layout:
			// ManageGroupActivity gets the member list through TempDataUtil. Mode 3 is used by
			// this transfer row and by the department transfer row, 1 by the remove row and 2 by
			// the admin row.
			intent = new Intent(mappContext, ManageGroupActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (null != userList) {
				TempDataUtil.getInstance().setUserList(userList);
			}
			intent.putExtra("type", 3);
			intent.putExtra("groupauth", groupauth);
			startActivityForResult(intent, 3);
			MobclickAgent.onEvent(mappContext,
					"setting_remise_workgroup");
			break;
		case R.id.remove_member_layout:
			intent = new Intent(mappContext, ManageGroupActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (null != userList) {
				TempDataUtil.getInstance().setUserList(userList);
			}
			intent.putExtra("type", 1);
			intent.putExtra("groupauth", groupauth);
			startActivity(intent);
			break;
		case R.id.setting_manager_layout:
			intent = new Intent(mappContext, ManageGroupActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (null != userList) {
				TempDataUtil.getInstance().setUserList(userList);
			}
			intent.putExtra("type", 2);
			intent.putExtra("groupauth", groupauth);
			startActivity(intent);
			MobclickAgent.onEvent(mappContext,
					"setting_set_workgroup_admin");
			break;
		case R.id.transferlay:
			intent = new Intent(mappContext, ManageGroupActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			if (null != userList) {
				TempDataUtil.getInstance().setUserList(userList);
			}
			intent.putExtra("type", 3);
			// Same mode 3 as the transfer row, with isdepartment set so the target screen treats
			// the group as a department.
			intent.putExtra("isdepartment", true);
			intent.putExtra("groupauth", groupauth);
			startActivityForResult(intent, 3);
			MobclickAgent.onEvent(mappContext,
					"setting_remise_workgroup");
			break;
		}
	}

	private void showRemoveDialog() {
		String action = "2";
		RemoveDialog builder = new RemoveDialog(this, action);
		builder.setOnDialogClickListener(new RemoveDialog.OnDialogClickListener() {

			@Override
			public void dialogClickOkListener() {
				remove_group();
			}
		});
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		freshRedPoint();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		// Cancelled or failed results are ignored.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 2:
			// Tags the edit screen's result with type "editinfo" and forwards it to this screen's
			// caller, then closes, so the caller can refresh the edited group info.
			bundle = new Bundle();
			bundle.putString("type", "editinfo");
			data.putExtras(bundle);

			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/**
	 * Created and registered in onCreate, released in onDestroy.
	 */
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;

	private void handleEvent(Intent intent) {
		String action = intent.getAction();

		// Removals and transfers reload the member list from the local user database for the
		// current user and this group. A transfer also re-sorts the list, while a removal leaves
		// the database order as is.
		if ("org.lanvavo.dingwork.delgroupuser".equals(action)) {
			userList = AllUserDBClient.get(mappContext, getCurrentUser().getId())
					.getGroupUers_s(getCurrentUser().getId(), groupid);
		} else if ("org.lanvavo.dingwork.setadmin".equals(action)) {
			// member_uids is a comma-separated list of the new admins; empty or missing leaves ids
			// null, and every member without flag 2 is then demoted.
			String memberids = intent.getStringExtra("member_uids");
			String[] ids = null;
			if (!TextUtils.isEmpty(memberids)) {
				ids = memberids.split(",");
			}
			for (SimpleUser userInfo : userList) {
				boolean isadmin = false;
				if (null != ids) {
					for (String id : ids) {
						if (userInfo.getClient_id().equals(id)) {
							isadmin = true;
							break;
						}
					}
				}

				// Listed members become admin_flag 1 / "leader". Unlisted members drop to 0 /
				// "employee", except flag 2, which is never changed here. For example, ids "a,b":
				// member c with flag 1 goes to 0, and member d with flag 2 stays 2.
				if (isadmin) {
					userInfo.setadmin_flag(1);
					userInfo.setRole("leader");
				} else {
					if (userInfo.getadmin_flag() != 2) {
						userInfo.setadmin_flag(0);
						userInfo.setRole("employee");
					}
				}
			}
			sortlist();
		} else if ("org.lanvavo.dingwork.remisegroup".equals(action)) {
			userList = AllUserDBClient.get(mappContext, getCurrentUser().getId())
					.getGroupUers_s(getCurrentUser().getId(), groupid);
			sortlist();
		}
	}

	/**
	 * Only onLoadingComplete acts. If the avatar fails to load or loading is cancelled, no
	 * shortcut is made and no message is shown.
	 */
	private void createShortCut(final String nickname) {
		MobclickAgent.onEvent(mappContext,
				"add_workgroup_shortcut_icon");
		ImageLoader.getInstance().loadImage(groupinfo.getgroup_avatar(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap bitmap) {

						// The launcher is checked by title, so any existing shortcut with the same
						// nickname blocks a new one.
						if (hasShortcut(GroupHomePageSettingActivity.this,
								nickname)) {

							ToastUtil.showToast(GroupHomePageSettingActivity.this,
									"团队\"" + groupinfo.getNickname() + "\"已存在桌面快捷方式");
							return;
						}

						// The launch intent carries the group id, nickname and "grouphomepage"
						// category, and flags itself as coming from a shortcut.
						Intent shortcutIntent = new Intent();
						shortcutIntent.setAction("android.intent.action.gotogroup");
						shortcutIntent
								.addCategory("android.intent.category.DEFAULT");
						shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						shortcutIntent.putExtra("groupidstr",
								groupinfo.getGroup_id());
						shortcutIntent.putExtra("groupnamestr",
								groupinfo.getNickname());
						shortcutIntent.putExtra("category", "grouphomepage");
						shortcutIntent.putExtra("isfromshortcut", true);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {     // 8.0改变了
							// With no avatar URL, the loaded bitmap is replaced by the default
							// group head before pinning. The icon here is used as is, without the
							// overlay the older path adds.
							if (isNull(groupinfo.getgroup_avatar())) {
								bitmap = BitmapFactory.decodeResource(getResources(),
										R.drawable.group_head);
							}
							addShortCut(mContext, bitmap, nickname, shortcutIntent);
						} else {
							Intent addShortcutIntent = new Intent(
									"com.android.launcher.action.INSTALL_SHORTCUT");
							addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
									shortcutIntent);// 执行的动作
							addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
									nickname);// 快捷方式的名称
							addShortcutIntent.putExtra("duplicate", false);// 不允许重复创建

							// Before 8.0 the icon is the avatar, or the default head, clipped by
							// createBitmap(bmp1, bmp2) with the ic_group_avar image drawn over it.
							if (isNull(groupinfo.getgroup_avatar())) {
								Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
										R.drawable.group_head);
								Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
										R.drawable.ic_group_avar);
								addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, createBitmap(bitmap1, bitmap2));
							} else {
								Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
										R.drawable.ic_group_avar);
								addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, createBitmap(bitmap, bitmap1));
							}

							// The success toast is shown right after the broadcast, without
							// waiting to confirm the launcher added the shortcut.
							sendBroadcast(addShortcutIntent);// 发送广播
							ToastUtil.showToast(GroupHomePageSettingActivity.this,
									"已将团队\"" + groupinfo.getNickname()
											+ "\"添加至桌面");
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * Copies source into an RGB_565 bitmap, which has no alpha, and draws a fixed label in green
	 * at 8dp near the bottom. Returns null for a null source.
	 */
	private Bitmap createBitmap(Bitmap source) {
		if (source == null) {
			return null;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.dwork_green));         // 更改文字颜色
		paint.setTextSize(dp2px(8));	// 文字大小
		Rect bounds = new Rect();
		paint.getTextBounds("盯盯团队", 0, "盯盯团队".length(), bounds);
		paint.setDither(true);                    // 获取跟清晰的图像采样
		paint.setFilterBitmap(true);
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas cas = new Canvas(newBitmap);
		cas.drawBitmap(source, 0, 0, null);
		String string = "盯盯团队";
		// Centres the text horizontally and puts its baseline half a text height above the bottom
		// edge. For example, width 120, height 120 and text bounds 40x10 give x = 40 and y = 115.
		int x = (width - bounds.width()) / 2;
		int y = height - bounds.height() / 2;
		cas.drawText(string, x, y, paint);
		cas.save(Canvas.ALL_SAVE_FLAG);
		cas.restore();
		return newBitmap;
	}

	/** 根据手机屏幕分辨率把数值从dp转换为px */
	public int dp2px(int dp) {
		// For example, at display density 2.0, dp2px(8) returns 16.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Builds a bmp1-sized ARGB icon. A rounded rectangle (corner radius height/5, bottom edge 2px
	 * short) acts as a mask, and SRC_IN keeps bmp1 only inside it. bmp2 is then scaled so its
	 * height equals bmp1's and drawn over the top-left corner. For example, height 100 and height2
	 * 50 give radius 20 and scale 2.0. A null bmp1 returns null; bmp2 must be non-null.
	 */
	private Bitmap createBitmap(Bitmap bmp1, Bitmap bmp2) {
		if (bmp1 == null) {
			return null;
		}
		int width = bmp1.getWidth();
		int height = bmp1.getHeight();
		int width2 = bmp2.getWidth();
		int height2 = bmp2.getHeight();
		RectF rectf = new RectF();
		rectf.left = 0;
		rectf.right = width;
		rectf.top = 0;
		rectf.bottom = height - 2;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas cas = new Canvas(bit);
		cas.drawRoundRect(rectf, (float) height / 5, (float) height / 5, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		cas.drawBitmap(bmp1, 0, 0, paint);

		bmp2 = small(bmp2, (float) height / height2);
		cas.drawBitmap(bmp2, 0, 0, null);

		cas.save(Canvas.ALL_SAVE_FLAG);
		cas.restore();
		return bit;
	}

	private static Bitmap small(Bitmap bitmap, float scale) {
		// Uniform scale on both axes with filtering, so the aspect ratio is kept.
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	private Runnable checkShortCutRunnable;
	private Handler mHandler = new Handler();

	private void freshRedPoint() {
		// The red dot stays visible until the shortcut row has been clicked once, which sets the
		// preference in onClick.
		redImgShortcut.setVisibility(PreferenceUtil.getBoolean2(GroupHomePageSettingActivity.this, "action.showgrouphomesetting") ? View.GONE : View.VISIBLE);
	}

	// 判断是否存在快捷方式
	public boolean hasShortcut(Activity activity, String name) {
		// Looks up the launcher's favorites table for a row whose title equals name. If none is
		// found, it tries a second launcher permission through hasShortcut2. Any exception,
		// including a failed lookup or query, makes the result false.
		boolean result = false;
		try {
			String uriStr;
			uriStr = "content://" + getAuthorityFromPermission(activity,
					"com.android.launcher.permission.READ_SETTINGS") + "/favorites?notify=true";
			Uri srt = Uri.parse(uriStr);
			ContentResolver resolver = activity.getContentResolver();
			Cursor cursor = resolver.query(srt, new String[]{"title"}, "title=?", new String[]{name}, null);
			if (cursor != null && cursor.moveToFirst()) {
				cursor.close();
				result = true;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				result = hasShortcut2(activity, name);
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	// 魅族的另一个查判断快捷方式查询uri
	public boolean hasShortcut2(Activity activity, String name) {
		// Same favorites query as hasShortcut, against the provider found through a different
		// launcher READ_SETTINGS permission. Exceptions propagate to hasShortcut's catch.
		boolean result = false;
		String uriStr;
		uriStr = "content://" + getAuthorityFromPermission(activity,
				"com.meizu.flyme.launcher.permission.READ_SETTINGS") + "/favorites?notify=true";

		Uri srt = Uri.parse(uriStr);
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(srt, new String[]{"title"}, "title=?", new String[]{name}, null);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			result = true;
		} else if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Scans every installed package's content providers and returns the first authority that
	 * matches, checking each provider in this order. The first test is a provider whose class name
	 * contains "LauncherProvider" and whose authority ends in launcher…settings, such as
	 * "x.launcher.settings". The second is a provider whose read or write permission equals the
	 * given permission. Returns null when nothing matches.
	 */
	private String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null)
			return null;
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);

		if (packInfos == null)
			return null;
		for (PackageInfo info : packInfos) {
			ProviderInfo[] providers = info.providers;
			if (providers != null) {
				for (ProviderInfo provider : providers) {
					if (provider.name.contains("LauncherProvider")) {
						Pattern pattern = Pattern.compile(".*launcher.*settings$");
						Matcher matcher = pattern.matcher(provider.authority);
						if (matcher.find()) {
							return provider.authority;
						}
					}
					if (permission.equals(provider.readPermission)) {
						return provider.authority;
					}
					if (permission.equals(provider.writePermission)) {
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

		if (mHandler != null && checkShortCutRunnable != null) {
			mHandler.removeCallbacks(checkShortCutRunnable);
		}
	}

	/**
	 * Lists with fewer than two entries are left unsorted. Each member first gets an index letter
	 * from its note nickname, falling back to its nickname when that is empty.
	 */
	private void sortlist() {
		if (userList != null && userList.size() >= 2) {
			for (SimpleUser contact : userList) {
				String name = contact.getnote_nickname();

				if (isNull(name)) {
					name = contact.getNickname();
				}
				contact.setCharindex(BaseUtil.getLetter(name));
			}

			Collections.sort(userList, new Comparator<SimpleUser>() {

				@Override
				public int compare(SimpleUser lhs, SimpleUser rhs) {
					// Orders by admin_flag descending, so flags 2, 1, 0 come in that order, and
					// then by index letter ascending within the same flag.
					if (rhs.getadmin_flag() > lhs.getadmin_flag()) {
						return 1;
					} else if (rhs.getadmin_flag() == lhs.getadmin_flag()) {
						if (rhs.getCharindex().compareTo(lhs.getCharindex()) > 0) {
							return -1;
						} else if (rhs.getCharindex().compareTo(
								lhs.getCharindex()) < 0) {
							return 1;
						} else {
							return 0;
						}
					} else {
						return -1;
					}
				}
			});
		}
	}

	/**
	 * Used from Android 8.0 on. When the launcher does not support pin requests, nothing happens
	 * and no message is shown. The shortcut id is the group id, so repeat requests for one group
	 * refer to the same shortcut.
	 */
	public void addShortCut(Context context, Bitmap bitmap,
							String nickname, Intent intent) {
		ShortcutManager systemService = (ShortcutManager) context.getSystemService(SHORTCUT_SERVICE);
		boolean isRequestPinShortcutSupported =  systemService.isRequestPinShortcutSupported(); //判断当然手机是否支持。
		if (isRequestPinShortcutSupported) {
			//这里定义android8.0以后会用到的广播
			Intent pinnedShortcutCallbackIntent = new Intent(context,
					MyBootReceiver.class);
			//创建一个PendingIntent
			PendingIntent successCallBackIntent = PendingIntent.getBroadcast(context,
					0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			//构建桌面小部件的信息类
			ShortcutInfo pinShortcutInfo =
					new ShortcutInfo.Builder(context, groupinfo.getGroup_id())
							//快捷方式显示的图标
							.setIcon(Icon.createWithBitmap(bitmap))
							//快捷方式显示的名字，摆放在图标的下方
							.setShortLabel(nickname)
							//设置关联的Intent
							.setIntent(intent)
							.build();
			//当添加快捷方式的确认弹框弹出来时，将被回调
			PendingIntent shortcutCallbackIntent = successCallBackIntent;
			// The system shows its own confirmation, and the PendingIntent to MyBootReceiver is
			// sent only if the user accepts the pin.
			systemService.requestPinShortcut(pinShortcutInfo,
					shortcutCallbackIntent.getIntentSender());
		}
	}
}
