/*
 * Lets the user pick members from a list and then apply one action chosen by the integer `type`
 * extra: marking employees as departed, moving members, removing members from a department,
 * transferring the company, or setting company or department leaders. `getExras` takes the member
 * list from `TempDataUtil`, and `filllist` binds it to one of three adapters depending on `type`.
 * Selection is read from each `SimpleUser`'s `isSel` flag when the save button runs `operation`.
 * That leads to a confirm dialog and an HTTP request whose numeric id picks the branch in the
 * success callback. On success that branch updates roles or deletes users in `AllUserDBClient`,
 * sends a local broadcast and finishes the activity. A text watcher filters the list by nickname,
 * and a local broadcast receiver prunes members that other screens report as removed.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.DelCompanyMemberAdapter;
import org.lanvavo.dingwork.adapter.RemiseCompanyAdapter;
import org.lanvavo.dingwork.adapter.SetCompanyleaderAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class ManageCompanyActivity extends  BaseCompatActivity {
	/**
	 * Member list owned by this activity after `getExras`. The adapters, the search filter and
	 * every operation read from it, and the `isSel` flag on its elements is what each operation
	 * treats as the selection.
	 */
	private ArrayList<SimpleUser> userList;
	private ProgressBar progressbar;
	private TextView title;
	private ImageButton back, right;
	private Button savebtn;
	private int type = 0;// 1 设置离职员工, 2 设置管理员, 3 转让企业, 4 设置企业领导, 5 移动成员, 6/9 设置部门领导, 7 移除成员
 private Group groupinfo;
	private AlertDialog dlg;
	private DelCompanyMemberAdapter adapter;
	private RemiseCompanyAdapter adapter_remise;
	private SetCompanyleaderAdapter adapter_setleader;
	/**
	 * Comma-joined client ids of the chosen leaders, built by `setCompanyLeader` or
	 * `doWhenSetDepartmentLeaderOptionClick`. The success callbacks read it again to update local
	 * roles and fill the broadcast extra.
	 */
	private String member_uids;
	/**
	 * Member chosen in the transfer flow. It is set in `operation` before the confirm dialog and
	 * read again in the 325 success branch, so it must stay set until that request returns.
	 */
	private SimpleUser remiseUser = null;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private RefreshLoadmoreLayout layout;
	private String role;
	private XtomListView userListView;
	EditText edittext;
	ArrayList<SimpleUser> searchUsers;
	ArrayList<String> chooseIds;
	XtomListView search_listview;
	View search_lay, showdatalay;
	TextView emptyview;//空视图
	/**
	 * Note-name table from the application object, handed to whichever adapter is created so it
	 * can show note names.
	 */
	ArrayList<NoteName> note_names;
	private String companyid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_managecompany);
		note_names=getApplicationContext().getnote_names();
		// `filllist` dereferences `layout`, `progressbar`, `userListView` and `userList`, so the
		// views and the list extras must already be set up by the time this runs.
		filllist();
		
		// 通过action注册
		mFilter = new IntentFilter("org.lanvavo.dingwork.remove.members");
		// 建立广播接收器
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	
	@Override
	public void onResume() {
		super.onResume();
  
	}

	/**
	 * Handles the members-removed event by dropping every list entry whose client id matches a
	 * user in the `delid` extra, then rebinding the adapter. An empty `delid` list leaves
	 * everything unchanged.
	 */
	private void handleEvent(Intent intent) {
		if ("org.lanvavo.dingwork.remove.members".equals(intent.getAction())) {
		 ArrayList<SimpleUser> delid=intent.getParcelableArrayListExtra("delid");
		 if(delid.isEmpty()){
			 return;
		 }
			// Users are matched by client id rather than by object identity, because the broadcast
			// carries parcelled copies and not the instances held in `userList`.
			for (SimpleUser s : delid) {
				for(int i=0;i<userList.size();i++){
					SimpleUser u=userList.get(i);
					if(u.getClient_id().equals(s.getClient_id())){
						userList.remove(i);
					}
				}
			}
			// Rebinding through `filllist` also clears any active search string on the adapter, so
			// after a removal the full list is shown again.
			filllist();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in `onCreate`. Skipping it would keep the
		// receiver, and through it this activity, referenced by the broadcast manager.
		dlg = null;
		if (broadcastManager != null&&mReceiver!=null) {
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
		// The hardware back key behaves like the title back button. It first closes an open search
		// panel and restores the data panel, and only finishes the activity when no search is
		// showing. Returning true marks the key as consumed in both cases.
		if (search_lay.getVisibility() == View.VISIBLE) {
			edittext.setText("");
			search_lay.setVisibility(View.GONE);
			showdatalay.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected void getExras() {
		type = mIntent.getIntExtra("type", 0);
		groupinfo=(Group)mIntent.getParcelableExtra("groupinfo");
		companyid=mIntent.getStringExtra("companyid");
		role=mIntent.getStringExtra("role");
		// The shared holder is cleared right after the list is taken, so the list handed over
		// through `TempDataUtil` is read once and then belongs to this activity.
		userList = TempDataUtil.copyData(TempDataUtil.getInstance()
				.getUserList());
		TempDataUtil.getInstance().setUserList(null);
	}

	/**
	 * Sends the selected ids to the `members/remove` endpoint for the current group under request
	 * id 343. `callBackForServerSucess` routes on that id to the department-removal result
	 * handling.
	 */
	public void RemoveDepartmentMembers(String uids) {
	 String reqUrl = addCompanyWebService("members/remove");
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("node_id", groupinfo.getGroup_id());
		parameters.put("uids", uids);
		HttpRequest request = new HttpRequest(343,
				reqUrl, parameters) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new GResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer_OAuth(request);
	}
	
	/**
	 * Calls the same endpoint with the same parameters as `RemoveDepartmentMembers`, but with
	 * request id 322. The id alone sends the success to the departed-employee branch, which starts
	 * the local update before showing its dialog.
	 */
	public void delete_member(String uids) {
	 String reqUrl = addCompanyWebService("members/remove");
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("node_id", groupinfo.getGroup_id());
		parameters.put("uids", uids);
		HttpRequest request = new HttpRequest(322,
				reqUrl, parameters) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new GResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer_OAuth(request);
	}
	/**
	 * Resets the selection flag on every loaded member. Since operations read `isSel` from
	 * `userList`, this empties the selection for all of them.
	 */
	public void clearAllSel() {
		for (SimpleUser u : userList) {
			u.setSel(false);
		}
	}

	/**
	 * Sets `admin_flag` to 0 on every loaded member.
	 */
	public void clearAdmin() {
		for (SimpleUser u : userList) {
			u.setadmin_flag(0);
		}
	}
   /**
    * Members picked for removal, filled by `doWhenDeleteMembersOptionClick`. The 343 callback
    * checks it, and `UpdateGroupUserListTask` deletes these users locally and broadcasts them, so
    * it must not be refilled while a removal request or that task is in flight.
    */
   private ArrayList<SimpleUser> delIndexs = new ArrayList<SimpleUser>();
	/**
	 * Shows the list and binds `userList` to the adapter matching `type`, creating the adapter on
	 * first call. On later calls it reuses the adapter and resets its search string and data.
	 */
	private void filllist() {
		log_w("filllist  --");
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		// Types 1, 5 and 7 share the member adapter, which also receives the role and type. Type 3
		// uses the transfer adapter, and types 4, 6 and 9 use the leader adapter.
		if (type == 1||type==5||type==7) {
			if (adapter == null) {
				adapter = new DelCompanyMemberAdapter(this, userList, userListView);
				adapter.setGroupAuth(role);
				adapter.setnote_names(note_names);
				adapter.setType(type);
				userListView.setAdapter(adapter);
			} else {
				// Clears the search string and points the adapter back at the full `userList`.
				// This undoes the `searchUsers` list the text watcher may have installed.
				adapter.setSearchStr(null);
				adapter.setGroupAuth(role);
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
		}
		else if (type == 3) {
			if (adapter_remise == null) {
				adapter_remise = new RemiseCompanyAdapter(this, userList, userListView);
				adapter_remise.setnote_names(note_names);
				userListView.setAdapter(adapter_remise);
			} else {
				adapter_remise.setSearchStr(null);
				adapter_remise.setList(userList);
				adapter_remise.notifyDataSetChanged();
			}
		}
		else if (type == 4||type==6||type==9) {
			if (adapter_setleader == null) {
				adapter_setleader = new SetCompanyleaderAdapter(this, userList, userListView);
				adapter_setleader.setnote_names(note_names);
				userListView.setAdapter(adapter_setleader);
			} else {
				adapter_setleader.setSearchStr(null);
				adapter_setleader.setList(userList);
				adapter_setleader.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Success handling is chosen by request id. The ids map to transfer (325), set admin (323),
	 * mark departed (322), department leader (340), company leader (321) and department removal
	 * (343).
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		
		// After a transfer, the local database stores the current user as `employee` and the
		// receiver as `admin` for this group. The receiver is then broadcast, and `REMISE_COMPANY`
		// is returned to the caller before finishing.
		case 325:
			ToastUtil.showToast(mappContext, "转让成功");
			String uid = getCurrentUser().getId();
			 String[] aaa=new  String[1];
			  aaa[0]=uid;
			AllUserDBClient.get(mappContext, uid).setRole(uid, aaa, groupinfo.getGroup_id(), "employee");
			String uid_remise=remiseUser.getClient_id();
			 String[] bbb=new  String[1];
			  bbb[0]=uid_remise;
			 AllUserDBClient.get(mappContext, uid).setRole(uid, bbb, groupinfo.getGroup_id(), "admin");
			Intent intent = new Intent("org.lanvavo.dingwork.remisegroup");
			intent.putExtra("remiseUser", remiseUser);
			broadcastManager.sendBroadcast(intent);
			 Intent data=new Intent();
			 data.putExtra("REMISE_COMPANY", true);
			 setResult(RESULT_OK, data);
			finish();
			break;
			
		case 323:
			ToastUtil.showToast(mappContext, "设置成功");
			Intent intent_setadmin = new Intent("org.lanvavo.dingwork.setadmin");
			intent_setadmin.putExtra("member_uids", member_uids);
			broadcastManager.sendBroadcast(intent_setadmin);
			finish();
			break;
		// The local deletion task is started before the success dialog. The dialog finishes the
		// activity after 2000 ms whether or not the task has completed by then.
		case 322:
			new UpdateGroupUserListTask().execute();
			success_dialog("设置离职成功");
			break;
		case 340:
			ToastUtil.showToast(mappContext, "设置成功");
			
				// If `member_uids` is "a,b", existing leaders of the group are cleared, and then a
				// and b are stored with role `leader`. If it is empty, leaders are only cleared,
				// so saving with nothing selected removes all leaders locally.
				if(!TextUtils.isEmpty(member_uids)){
					 String[] leader_uids=member_uids.split(",");
					String uid_clear = getCurrentUser().getId();
					AllUserDBClient.get(mappContext, uid_clear).clearLeader(uid_clear, groupinfo.getGroup_id());
					String uid_adminuid = getCurrentUser().getId();
					AllUserDBClient.get(mappContext, uid_adminuid).setRole(uid_adminuid, leader_uids, groupinfo.getGroup_id(), "leader");
				}else{
					String uid_clear = getCurrentUser().getId();
					AllUserDBClient.get(mappContext, uid_clear).clearLeader(uid_clear, groupinfo.getGroup_id());
				}
		 Intent intent_setcompanyleader = new Intent("org.lanvavo.dingwork.setleader");
		 intent_setcompanyleader.putExtra("member_uids",member_uids);
			broadcastManager.sendBroadcast(intent_setcompanyleader);
			finish();
			break;
		// Company leaders are handled exactly like department leaders. The local leader roles are
		// replaced and `setleader` is broadcast with the same `member_uids`.
		case 321:
			ToastUtil.showToast(mappContext, "设置成功");
			if(!TextUtils.isEmpty(member_uids)){
				 String[] leader_uids=member_uids.split(",");
				String uid_clear = getCurrentUser().getId();
				AllUserDBClient.get(mappContext, uid_clear).clearLeader(uid_clear, groupinfo.getGroup_id());
				String uid_adminuid = getCurrentUser().getId();
				AllUserDBClient.get(mappContext, uid_adminuid).setRole(uid_adminuid, leader_uids, groupinfo.getGroup_id(), "leader");
			}else{
				String uid_clear = getCurrentUser().getId();
				AllUserDBClient.get(mappContext, uid_clear).clearLeader(uid_clear, groupinfo.getGroup_id());
			}
		 Intent intent_leader = new Intent("org.lanvavo.dingwork.setleader");
		 intent_leader.putExtra("member_uids",member_uids);
			broadcastManager.sendBroadcast(intent_leader);
			finish();
			break;
		case 343:
			// Without anything recorded in `delIndexs`, the method returns without a dialog or a
			// local update.
			if (delIndexs.isEmpty()) {
				return;
			}
			success_dialog("移除成功");
			new UpdateGroupUserListTask().execute();
		  break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		
		case 321:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 340:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 343:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 322:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		case 325:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		default:
			ToastUtil.showToast(mappContext, result.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int state, int requestId) {
		super.callBackForGetDataFailed(state, requestId);
	}

	@Override
	protected void findView() {
		userListView = (XtomListView) findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		title = (TextView) findViewById(R.id.title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		savebtn = (Button) findViewById(R.id.savebtn);
		edittext = (EditText) findViewById(R.id.edittext);
		search_listview = (XtomListView) findViewById(R.id.search_listview);
		// The search list view is initialised with load-more turned off.
		search_listview.init();
		search_listview.setLoadmoreable(false);
		search_lay = findViewById(R.id.search_lay);
		showdatalay = findViewById(R.id.showdatalay);
		emptyview = (TextView)findViewById(R.id.emptyview);
	}

	@Override
	protected void setListener() {
		// Sets the title and button text per `type`. Type 9 is labelled the same as type 6.
		if (type == 1) {
			title.setText("设置离职员工");
			savebtn.setText("确定离职");
		} else if (type == 2) {
			title.setText("设置管理员");
			savebtn.setText("保存设置");
		} else if (type == 3) {
			title.setText("转让企业");
			savebtn.setText("保存设置");
		} else if (type == 4) {
			title.setText("设置企业领导");
			savebtn.setText("保存设置");
		}else if (type == 5) {
			title.setText("移动成员");
			savebtn.setText("移动到部门");	
		}
		else if (type == 6||type==9) {
			title.setText("设置部门领导");
			savebtn.setText("保存设置");
		}
		else if (type == 7) {
			title.setText("移除成员");
			savebtn.setText("确认移除");
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the search panel and clears the query before finishing, mirroring
				// `onKeyBack`.
				if (search_lay.getVisibility() == View.VISIBLE) {
					edittext.setText("");
					search_lay.setVisibility(View.GONE);
					showdatalay.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
		});
		savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				operation();
			}
		});	
		// The right title button is hidden, and pull-to-refresh and load-more are both disabled,
		// so the list changes only through `filllist`, search or broadcasts.
		right.setVisibility(View.GONE);
		userListView.init();
		userListView.setLoadmoreable(false);
		layout.setLoadmoreable(false);
		layout.setRefreshable(false);
	

searchUsers =new ArrayList<SimpleUser>();
chooseIds =new ArrayList<String>();
edittext.addTextChangedListener(new TextWatcher() {
    // Rebuilds the search result list on every keystroke. An empty query goes back to the full
    // list through `filllist`. Any other query keeps members whose nickname contains it, or else
    // whose non-empty note nickname contains it, and each member is added at most once.
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	searchUsers.clear();
    	chooseIds.clear();
    	String filterStr=s.toString();
		if(isNull(filterStr)){
			showdatalay.setVisibility(View.VISIBLE);
			search_lay.setVisibility(View.GONE);
			filllist();
		}else{// 搜索昵称、备注名
			   // `searchUsers` holds the same `SimpleUser` objects as `userList`, so a selection
			   // made while filtering is still set when `operation` scans `userList`.
			   for(int i=0;i< userList.size();i++){
			    SimpleUser u=userList.get(i);
			       String nickname=u.getNickname();
			       String note_nickname=u.getnote_nickname();
			      if(nickname.contains(filterStr)){
			    	 searchUsers.add(u);
			      }else{
			    	  if(!isNull(note_nickname)&&note_nickname.contains(filterStr)){
			    		  searchUsers.add(u);
			    	  }
			      }
			   }
			// Filtered results are shown in the main list view through the active adapter. When
			// nothing matches, the empty view replaces the list.
			if (type == 1||type==5||type==7) {
				if (searchUsers.size() == 0) {
					emptyview.setVisibility(View.VISIBLE);
					layout.setVisibility(View.GONE);
				} else {
					emptyview.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					adapter.setSearchStr(filterStr);
					adapter.setList(searchUsers);
					adapter.notifyDataSetChanged();
				}
			} else if (type == 3) {
				if (searchUsers.size() == 0) {
					emptyview.setVisibility(View.VISIBLE);
					layout.setVisibility(View.GONE);
				} else {
					emptyview.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					adapter_remise.setSearchStr(filterStr);
					adapter_remise.setList(searchUsers);
					adapter_remise.notifyDataSetChanged();
				}
			} else if (type == 4||type==6||type==9) {
				if (searchUsers.size() == 0) {
					emptyview.setVisibility(View.VISIBLE);
					layout.setVisibility(View.GONE);
				} else {
					emptyview.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					adapter_setleader.setSearchStr(filterStr);
					adapter_setleader.setList(searchUsers);
					adapter_setleader.notifyDataSetChanged();
				}
			}
		}
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

});

	}

	/**
	 * Dispatches the save button by `type`. Each branch reads the current selection from
	 * `userList` and either opens a confirm dialog or starts the move flow.
	 */
	private void operation() {

		if (type == 1) {
			ArrayList<SimpleUser> indexs = new ArrayList<SimpleUser>();
			for (SimpleUser user : userList) {
				if (user.isSel()) {
					indexs.add(user);
				}
			}
			// Only the departed-employee path warns about an empty selection. The other
			// selection-based paths return silently.
			if (indexs.size() == 0) {
				ToastUtil.showToast(mContext, "请选择离职员工！");
				return;
			}
			// The custom layout is applied after `show()`, because an `AlertDialog` installs its
			// own content when first shown, which would otherwise replace it.
			dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.dialog_my2);
			TextView msg = (TextView) window.findViewById(R.id.msg);
			
			// The prompt names the first selected member, using the note nickname when one exists.
			// With more than one selected, the text switches to an "and others" wording.
			SimpleUser user = indexs.get(0);
			 String nickname=user.getNickname();
			 String note_nickname=user.getnote_nickname();
			if(!isNull(note_nickname)){
				 nickname=note_nickname;
			}
			if (indexs.size() > 1) {
				msg.setText("确定" +nickname + "等\n不在本企业任职了？");
			} else {
				msg.setText("确定" + nickname + "\n不在本企业任职了？");
			}
			TextView cancel = (TextView) window.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			TextView ok = (TextView) window.findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					doWhenDeleteMembersOptionClick(1);
				}
			});
		} else if (type == 3) {
			// Takes the first selected member as the new owner, stopping the scan at the first
			// `isSel`. For example, if flags are false,true,true, index 1 is chosen. With nothing
			// selected `all` stays -1, and no dialog is opened.
			int all = -1;
			int i = 0;
			boolean sel = false;
			for (SimpleUser user : userList) {
				if (user.isSel()) {// 选中
					all = i;
					sel = true;
					break;
				}
				i++;
			}
			if (!sel) {
				all = -1;
			}
			if (all >= 0) {// 选中
				remiseUser = userList.get(all);
				remiseGroupMakeshureDialog();
			}
		}
		else if (type == 4) {
			setCompanyLeaderdialog();
		} else if(type==5){
			doWhenMoveMembersOptionClick();
		}
		else if(type==6||type==9){
			setDepartmentLeaderdialog();
		}
		else if(type==7){
			removeDepartmentMemberDialog();
		}
	}

	/**
	 * Confirms removal of the selected members from this department, naming the first selected
	 * member and the group's nickname. It returns silently when nothing is selected and names the
	 * member by nickname only, not by note name.
	 */
	private void removeDepartmentMemberDialog() {
		ArrayList<SimpleUser> indexs = new ArrayList<SimpleUser>();
		for (SimpleUser user : userList) {
			if (user.isSel()) {
				indexs.add(user);
			}
		}
		if (indexs.size() == 0) {
			return;
		}
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		SimpleUser user=indexs.get(0);
		 String nickname=user.getNickname();
		if (indexs.size() > 1) {
			msg.setText("确定将" + nickname + "等\n从"+groupinfo.getNickname()+"移除吗？");
		} else {
			msg.setText("确定将" + nickname + "\n从"+groupinfo.getNickname()+"移除吗？");
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doWhenDeleteMembersOptionClick(7);
			}
		});
	}


	 /**
	  * Hands the selected members, the group, the company id and the role to
	  * `CompanyDepartmentChooseActivity` with `type` 1. This activity stays open underneath.
	  */
	 private void doWhenMoveMembersOptionClick() {
			ArrayList<SimpleUser> indexs = new ArrayList<SimpleUser>();
			for (SimpleUser user : userList) {
				if (user.isSel()) {
					indexs.add(user);
				}
			}
			if (indexs.isEmpty()) {
				ToastUtil.showToast(mappContext, "请选择成员");
				return;
			}
			Intent intent = new Intent(mappContext,CompanyDepartmentChooseActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("companyid",companyid);
			intent.putExtra("role", role);
			intent.putParcelableArrayListExtra("selmembers", indexs);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	 
	 
	/**
	 * Recollects the selection into `delIndexs` and joins the client ids with commas. For example,
	 * ids x, y and z give "x,y,z". Then `op` picks the request: 1 marks the members as departed
	 * and 7 removes them from the department.
	 */
	private void doWhenDeleteMembersOptionClick(int op) {	
			delIndexs.clear();
			for (SimpleUser user : userList) {
				if (user.isSel()) {
					delIndexs.add(user);
				}
			}
			if (delIndexs.size() == 0) {
				return;
			}
			// The counter adds a comma after every id except the last. For example, with 3
			// members, commas follow i=1 and i=2, but not i=3.
			int i = 0;
			String uids = "";
			for (SimpleUser u : delIndexs) {
				uids += u.getClient_id();
				i++;
				if (i != delIndexs.size()) {
					uids += ",";
				}
			}
			// An `op` other than 1 or 7 sends no request.
			switch(op){
			case 1:
				delete_member(uids);
				break;
			case 7:
				RemoveDepartmentMembers(uids);
				break;
			}
		}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 325:
		case 340:
		case 343:
		case 321:
		case 322:
		case 323:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 325:
		case 340:
		case 343:
		case 321:
		case 322:
		case 323:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * Asks for confirmation before saving company leaders. There is no selection check, so
	 * confirming with nothing selected sends an empty uid list.
	 */
	protected void setCompanyLeaderdialog() {	
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定保存该设置 ？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				setCompanyLeader();
			}
		});
	}

	/**
	 * Builds `member_uids` from the selected members and posts it to `leaders` for the current
	 * group as request 321. The field is kept because the success branch reuses it.
	 */
	private void setCompanyLeader() {
		member_uids = "";
		for (SimpleUser user : userList) {
			if (user.isSel()) {
				member_uids += user.getClient_id() + ",";
			}
		}
		// Trailing comma trimmed. For example, "a,b," becomes "a,b", while "" is left as it is.
		if (member_uids.endsWith(",")) {
			int length = member_uids.length();
			member_uids = member_uids.substring(0, length - 1);
		}
		String reqUrl = addCompanyWebService("leaders");
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("node_id", groupinfo.getGroup_id());
		parameters.put("uids", member_uids);
		
		HttpRequest request = new HttpRequest(321, reqUrl, parameters) {
					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException {
						return new GResult<BaseResult>(jsonObject) {
							@Override
							public BaseResult parse(JSONObject jsonObject) throws DataParseException {
								return new BaseResult(jsonObject);
							}
						};
					}
				};
		getDataFromServer_OAuth(request);
	}
	
	//************转让操作*****************
	private void remiseGroupMakeshureDialog() {
		// Uses the `dialog_my4` layout and sets both button labels explicitly. Confirming
		// transfers the company to `remiseUser`.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定转让企业?");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				remiseGroupToUser(remiseUser);
			}
		});
	}
	/**
	 * Posts the group id and the new owner's client id to `transfer` as request 325. The callback
	 * then reads `remiseUser` rather than this parameter.
	 */
	private void remiseGroupToUser(SimpleUser recent) {
		String uid = recent.getClient_id();	
		String reqUrl = addCompanyWebService("transfer");
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", groupinfo.getGroup_id());
		parameters.put("new_uid", uid);
		HttpRequest request = new HttpRequest(325, reqUrl, parameters) {
					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException {
						return new GResult<BaseResult>(jsonObject) {
							@Override
							public BaseResult parse(JSONObject jsonObject) throws DataParseException {
								return new BaseResult(jsonObject);
							}
						};
					}
				};
		getDataFromServer_OAuth(request);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Confirms saving department leaders, for both type 6 and type 9.
	 */
	protected void setDepartmentLeaderdialog() {
		
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定保存该设置 ？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doWhenSetDepartmentLeaderOptionClick();
			}
		});
	}

	/**
	 * Same uid joining as `setCompanyLeader`, sent to the same `leaders` endpoint, but with id 340
	 * so the department-leader branch handles the result.
	 */
	private void  doWhenSetDepartmentLeaderOptionClick() {
		member_uids = "";
		for (SimpleUser user : userList) {
			if (user.isSel()) {
				member_uids += user.getClient_id() + ",";
			}
		}
		if (member_uids.endsWith(",")) {
			int length = member_uids.length();
			member_uids = member_uids.substring(0, length - 1);
		}
		String reqUrl = addCompanyWebService("leaders");
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("node_id", groupinfo.getGroup_id());
		parameters.put("uids", member_uids);
		
		HttpRequest request = new HttpRequest(340, reqUrl,
				parameters) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new GResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer_OAuth(request);
	
	}
	/**
	 * Shows a dialog that cannot be cancelled by touch or back, then ends the screen with
	 * `RESULT_OK` after 2000 ms through `runnable2`.
	 */
	protected void success_dialog(final String text) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(text);
		// The handler is bound to the thread that calls this method, so `runnable2` later runs on
		// that same thread, where it can dismiss the dialog and finish.
		Handler h = new Handler();
		h.postDelayed(runnable2, 2000);
	}

	/**
	 * Dismisses whichever dialog `dlg` holds at that moment, if any, then returns `RESULT_OK` and
	 * finishes.
	 */
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
			setResult(RESULT_OK);
			finish();
		}
	};
	
	  /**
	   * Applies a confirmed removal locally. It deletes `delIndexs` from the user database off the
	   * main thread, then updates the list on the main thread and broadcasts the removed users.
	   */
	  private class UpdateGroupUserListTask extends AsyncTask<Void,Void,Void>
      {
         @Override
          protected void onPreExecute() {
                 
                 showProgressDialog("请稍后");
             }

            @Override
              protected Void doInBackground(Void... params) {
                 // Each removed user is stamped with the current group id before the list is
                 // passed to `deleteUsers`.
                 for (SimpleUser s : delIndexs) {
                      s.setGroup_id(groupinfo.getGroup_id());
                   }
                          String uidd=getCurrentUser().getId();
                          AllUserDBClient.get(mappContext, uidd).deleteUsers(uidd, delIndexs);
               
                 return null;
             }

         

            @Override
              protected void onPostExecute(Void result) {
               cancelProgressDialog();
                 // `get_alluser()` is called on the application object before the list is pruned.
                 getApplicationContext().get_alluser();
                 userList.removeAll(delIndexs);
                 // Notifies the member adapter, which is the only adapter created for types 1 and
                 // 7, the flows that start this task.
                 adapter.notifyDataSetChanged();
                 Intent intent2 = new Intent("org.lanvavo.dingwork.delgroupuser");
                 // Other screens receive the removed users under the `delid` extra on the
                 // `delgroupuser` action.
                 intent2.putParcelableArrayListExtra("delid",delIndexs);
                 broadcastManager.sendBroadcast(intent2);
         
   }

            
         }

}
