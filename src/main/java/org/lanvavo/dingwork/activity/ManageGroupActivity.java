/*
 * Lets a user act on a group's member list in one of three modes chosen by the intent's type: 1
 * removes selected members, 2 sets up to five leaders, and 3 hands the group to one member.
 * getExras takes the group, its auth and a member list passed through TempDataUtil. onCreate reads
 * the current user's role from AllUserDBClient, and filllist sorts the list and builds the adapter
 * for the mode. The save button goes through operation to a confirm dialog and then to an HTTP
 * request with id 322, 323 or 325. Each success handler updates local roles or rows and sends a
 * local broadcast; modes 2 and 3 then finish.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.DelGroupMemberAdapter;
import org.lanvavo.dingwork.adapter.RemiseGroupAdapter;
import org.lanvavo.dingwork.adapter.SetGroupMemberAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.GroupAuth;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class ManageGroupActivity extends BaseCompatActivity{

	private Group groupinfo;
	/**
	 * Screen mode from the intent: 1 removes members, 2 sets leaders, 3 transfers the group. Any
	 * other value leaves the title and adapter unset, and the save button does nothing.
	 */
	private int type=0;
	private String role;
	private RefreshLoadmoreLayout layout;
	private XtomListView userListView;
	private TextView title;
	private ImageButton back,right;
	private ArrayList<NoteName> note_names;
	private ArrayList<SimpleUser> userList;
	private DelGroupMemberAdapter adapter;
	private SetGroupMemberAdapter adapter_set;
	private AlertDialog dlg;
	private Button savebtn;
	/**
	 * Comma-joined client ids sent by set_admin_member. They are kept so the 323 success handler
	 * can mark the same ids as leaders locally and put them in the broadcast.
	 */
	private String member_uids;
	/**
	 * Positions in userList of the chosen leaders, with -1 in empty slots. filllist fills it from
	 * admin_flag, and confirming the save replaces it with the adapter's selection.
	 */
	private int [] selindexs;
	private RemiseGroupAdapter adapter_remise;
	private boolean isdepartment;//判断是否是部门
	/**
	 * Set together with remiseIndex from the same list position in operation. The dialog sends the
	 * request for remiseIndex, and the 325 handler promotes remiseUser.
	 */
	private SimpleUser remiseUser=null;
	/**
	 * Users sent in the last remove request. They are held until 322 succeeds, so the background
	 * task can drop them from the database and from the list.
	 */
	private ArrayList<SimpleUser> delIndexs=new ArrayList<SimpleUser>();
	private GroupAuth groupauth;
	private int remiseIndex=0;
	private LocalBroadcastManager broadcastManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmember_m);
		note_names = getApplicationContext().getnote_names();
		String userId=getCurrentUser().getId();
		// groupinfo must already be set here, because its group id keys the role lookup. The role
		// is later given to the remove adapter.
		role=AllUserDBClient.get(mContext, userId).getRole(userId, groupinfo.getGroup_id());
		// filllist needs userList, layout and userListView to be non-null at this point.
		filllist();
		broadcastManager=LocalBroadcastManager.getInstance(this.mappContext);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The dialog listeners dismiss through this field, which is cleared when the screen is
		// destroyed.
		dlg = null;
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

	@Override
	protected void getExras() {
		type = mIntent.getIntExtra("type", 0);
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		groupauth = mIntent.getParcelableExtra("groupauth");
		// The member list arrives through the TempDataUtil singleton, not the intent. The copy is
		// what this screen sorts and edits, and the shared slot is emptied afterwards, so the
		// handoff works once.
		userList=TempDataUtil.getInstance().getUserList();
		userList=TempDataUtil.copyData(userList);
		TempDataUtil.getInstance().setUserList(null);//after  get it, delete
		isdepartment=mIntent.getBooleanExtra("isdepartment", false);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		// Request ids tie these callbacks to the three requests made here: 322 removes members,
		// 323 sets leaders, 325 transfers the group.
		int id=request.getId();
		switch (id) {
		case 322:
			// With no pending removed users there is nothing to update locally.
			if(delIndexs.isEmpty())return;
			new UpdateGroupUserListTask().execute();
			break;
		case 323:
			ToastUtil.showToast(mappContext, "设置成功");
			// Existing leaders for the group are cleared before the new ids are marked, so a
			// leader left out of the selection loses the role. An empty selection only clears.
			if(!TextUtils.isEmpty(member_uids)){
				String [] uids=member_uids.split(",");
				String userId=getCurrentUser().getId();
				AllUserDBClient.get(mappContext, userId).clearLeader(userId, groupinfo.getGroup_id());
				AllUserDBClient.get(mappContext, userId).setRole(userId, uids, groupinfo.getGroup_id(), "leader");
			}else{
				String userId=getCurrentUser().getId();
				AllUserDBClient.get(mappContext, userId).clearLeader(userId, groupinfo.getGroup_id());
			}
			Intent intent=new Intent("org.lanvavo.dingwork.setadmin");
			intent.putExtra("member_uids", member_uids);
			broadcastManager.sendBroadcast(intent);
			finish();
			break;
		case 325:
			ToastUtil.showToast(mappContext, "转让成功");
			//改变权限表
			String ownerId=getCurrentUser().getId();
			// After the transfer, the current user becomes employee and the chosen member becomes
			// admin in the local role table. The result extra remise_group tells the caller that
			// the group changed hands.
			String[] uids={ownerId};
			AllUserDBClient.get(mappContext,ownerId).setRole(ownerId,uids,groupinfo.getGroup_id(),"employee");
			String[] uids2={remiseUser.getClient_id()};
			AllUserDBClient.get(mappContext,ownerId).setRole(ownerId,uids2,groupinfo.getGroup_id(),"admin");
			Intent remiseintent=new Intent("org.lanvavo.dingwork.remisegroup");
			remiseintent.putExtra("remiseUser",remiseUser);
			broadcastManager.sendBroadcast(remiseintent);
			//通知群组
			Intent intent2=new Intent();
			intent2.putExtra("remise_group",true);
			this.setResult(Activity.RESULT_OK,intent2);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult baseResult) {
		int id=request.getId();
		switch (id) {
		case 322:
		case 323:
		case 325:
			ToastUtil.showToast(mappContext, baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int id=request.getId();
		switch (id) {
		case 322:
		case 323:
		case 325:
			// The progress dialog is shown only for this screen's three requests;
			// callAfterDataBack hides it for the same ids.
			this.showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int id=request.getId();
		switch (id) {
		case 322:
		case 323:
		case 325:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int initType, int httpType) {
		super.callBackForGetDataFailed(initType,httpType);
	}

	@Override
	protected void findView() {
		userListView = (XtomListView) findViewById(R.id.teammember_listview);
		title = (TextView) findViewById(R.id.title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		back=(ImageButton) findViewById(R.id.button_title_left);
		right=(ImageButton) findViewById(R.id.button_title_right);
		savebtn=(Button) findViewById(R.id.savebtn);
	}

	@Override
	protected void setListener() {
		// Titles and button text depend on the mode. In mode 3 a department gets a different title
		// from a team.
		if(type==1){
			title.setText("移除成员");
			savebtn.setText("移除");
		}else if(type==2){
			title.setText("设置管理员");
			savebtn.setText("保存设置");
		}else if(type==3){
			title.setText("转让团队");
			savebtn.setText("保存设置");
			if(isdepartment)
				title.setText("转让队长");
		}
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		savebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operation();
			}
		});
		right.setVisibility(View.GONE);
		// The list is fixed, with no load-more and no pull-to-refresh.
		userListView.init();
		userListView.setLoadmoreable(false);
		layout.setLoadmoreable(false);
		layout.setRefreshable(false);
	}

	private void operation(){
		// Each mode asks for confirmation before any request. Modes 1 and 2 use the dialog_my2
		// layout, and mode 3 uses dialog_my4.
		if(type==1){
			dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.dialog_my2);
			TextView msg = (TextView) window.findViewById(R.id.msg);
			msg.setText("确定将选中成员移除吗 ？");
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
                    doWhenDeleteMembersOptionClick();
				}
			});
		}else if(type==2){
			//设置管理员
			listdialog();
		}else if(type==3){
			// Only a selection index above 0 goes on; 0 or a negative value leaves the screen as
			// it is.
			int index=adapter_remise.getselindex();
			if(index>0){
				remiseIndex=index;
				remiseUser=userList.get(index);
				remiseGroupMakeshureDialog();
			}
		}
	}

    private void doWhenDeleteMembersOptionClick(){
        // The selection is copied into delIndexs and cleared in the adapter before the request, so
        // delIndexs is what the 322 handler later removes. For ids "x", "y" and "z" the loop
        // builds "x,y,z", and the counter skips the comma after the last one.
        ArrayList<SimpleUser> selIndexList = adapter.getSelIndexList();
        if(selIndexList.isEmpty()) return;
        delIndexs.clear();
        for (SimpleUser user : selIndexList) {
            delIndexs.add(user);
        }
        adapter.clearSelIndexList();
        String uids="";
        int i=0;
        for (SimpleUser u : delIndexs) {
            uids=uids+u.getClient_id();
            i++;
            if(i!=delIndexs.size())uids=uids+",";
        }
        delete_member(uids);
    }

    /**
     * Removes the deleted users from the local database off the UI thread, then removes them
     * from the list, refreshes it and broadcasts the removed users.
     */
    private class UpdateGroupUserListTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            showProgressDialog("请稍后");
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Each removed user is stamped with this group's id before the list is passed to
            // deleteUsers.
            for (SimpleUser deluser : delIndexs) {
                deluser.setGroup_id(groupinfo.getGroup_id());
            }
            String ownerId=getCurrentUser().getId();
            AllUserDBClient.get(mappContext, ownerId).deleteUsers(ownerId,delIndexs);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            cancelProgressDialog();
            // App-wide user data is re-read after the database change. The shown list is then
            // updated, and the removed users are broadcast under "delid".
            getApplicationContext().get_alluser();//refresh
            // removeAll matches entries through SimpleUser.equals.
            userList.removeAll(delIndexs);
            adapter.notifyDataSetChanged();
            Intent intent = new Intent("org.lanvavo.dingwork.delgroupuser");
            intent.putParcelableArrayListExtra("delid", delIndexs);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public void delete_member(String uids) {
		String url = addCompanyWebService("members/remove");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("node_id", groupinfo.getGroup_id());
		map.put("uids", uids);
		HttpRequest request = new HttpRequest(322, url, map) {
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
		this.getDataFromServer_OAuth(request);
	}

	public void set_admin_member(){
		//设置管理员
		String url = addCompanyWebService("leaders");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("node_id", groupinfo.getGroup_id());
		// Slots holding -1 are skipped, and the trailing comma is trimmed. For example, selindexs
		// {0,3,-1,-1,-1} with client ids "a" and "d" at those positions builds "a,d," and then
		// "a,d". If every slot is -1, uids is sent empty.
		int lenth=selindexs.length;
		member_uids="";
		for(int i=0;i<lenth;i++){
			int index=selindexs[i];
			if(index>=0){
				member_uids+=userList.get(index).getClient_id()+",";
			}
		}
		if(member_uids.endsWith(",")){
			int len=member_uids.length();
			member_uids=member_uids.substring(0, len-1);
		}
		map.put("uids",member_uids);
		HttpRequest request=new HttpRequest(323, url, map) {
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
		this.getDataFromServer_OAuth(request);
	}

	private void filllist() {
		log_w("filllist  --");
		layout.setVisibility(View.VISIBLE);
		// Sorting comes before the adapter is built or refreshed, so the positions computed below
		// match the sorted order.
		sortlist();
		layout.refreshSuccess();
		if(type==1){
			if(adapter==null){
				adapter = new DelGroupMemberAdapter(this,userList,userListView);
				adapter.setGroupAuth(groupauth);
				adapter.setnote_names(note_names);
				adapter.setRole(role);
				userListView.setAdapter(adapter);
			}else{
				adapter.setGroupAuth(groupauth);
				adapter.setList(userList);
				adapter.setRole(role);
				adapter.notifyDataSetChanged();
			}
		}else if(type==2){
			if(adapter_set==null){
				adapter_set=new SetGroupMemberAdapter(this,userList,userListView);
				// Up to five current admins (admin_flag 1) are preselected by position. For
				// example, flags 1, 0, 1 give {0,2,-1,-1,-1}. The loop stops at the fifth admin,
				// and any later ones are not preselected.
				selindexs =new int[5];
				for(int i=0;i<5;i++)selindexs[i]=-1;
				int selindex=0;
				int selsize=0;
				for(SimpleUser user:userList){
					int flag=user.getadmin_flag();
					if(flag==1){
						selindexs[selsize]=selindex;
						selsize++;
						if(selsize>=5){
							break;
						}
					}
					selindex++;
				}
				adapter_set.setselindex(selindexs);
				adapter_set.setnote_names(note_names);
				userListView.setAdapter(adapter_set);
			}else{
				adapter_set.setList(userList);
				adapter_set.notifyDataSetChanged();
			}
		}else if(type==3){
			if(adapter==null){
				adapter_remise=new RemiseGroupAdapter(this,userList,userListView);
				adapter_remise.setIsDepartment(isdepartment);
				adapter_remise.setnote_names(note_names);
				userListView.setAdapter(adapter_remise);
			}else{
				adapter_remise.setList(userList);
				adapter_remise.notifyDataSetChanged();
			}
		}
	}

	/**
	 * With fewer than two users nothing is sorted, and no sort key is set.
	 */
	private void sortlist() {
		if (userList == null || userList.size() < 2)
			return;
		// Each user's sort key is BaseUtil.getLetter of the note nickname, or of the nickname when
		// isNull reports the note as empty.
		for (SimpleUser user : userList) {
			String nickname = user.getnote_nickname();
			if (isNull(nickname)) {
				nickname = user.getNickname();
			}
			String f = BaseUtil.getLetter(nickname);
			user.setCharindex(f);
		}
		// 对名字的首字母进行排序
		Collections.sort(userList, new Comparator<SimpleUser>() {
			@Override
			public int compare(SimpleUser lhs, SimpleUser rhs) {
				// Users with a higher admin_flag come first, then keys go in ascending order. For
				// example, flags 1 and 0 put the flag-1 user first, and equal flags with keys "B"
				// and "A" put "A" first.
				if(rhs.getadmin_flag() > lhs.getadmin_flag()) // 使管理员排在前面
					return 1;
				else if(rhs.getadmin_flag() == lhs.getadmin_flag()) {
					String a = rhs.getCharindex();
					String b = lhs.getCharindex();
					if (a.compareTo(b) > 0)
						return -1;
					else if (a.compareTo(b) < 0)
						return 1;
					return 0;
				} else
					return -1;
			}
		});
	}

	protected void listdialog() {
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
				// The adapter's selection is read only when the user confirms, and it replaces the
				// preselected positions.
				selindexs = adapter_set.getselindex();
				set_admin_member();
			}
		});
	}
	private void remiseGroupMakeshureDialog(){
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg=(TextView)window.findViewById(R.id.msg);
		if(isdepartment){
			msg.setText("确定转让队长?");
		}else{
			msg.setText("确定转让团队?");
		}
		TextView cancel=(TextView)window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok=(TextView)window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// remiseIndex was set in operation from the same index as remiseUser.
				remiseGroupToUser(userList.get(remiseIndex));
			}
		});
	}
	private void remiseGroupToUser(SimpleUser user){
		String uid = user.getClient_id();
		String url = addCompanyWebService("transfer");
		HashMap<String, String> params = new HashMap<String, String>();
		// The transfer request sends the group id as id and the new owner's client id as new_uid.
		params.put("id", groupinfo.getGroup_id());
		params.put("new_uid", uid);
		HttpRequest request = new HttpRequest(325, url, params) {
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
	
}
