/*
 * Shows a searchable list of a group's or company's members, lets the user invite new members, and
 * in manager mode with type 2 opens screens for setting leaders and departing staff. The member
 * list is read from TempDataUtil in getExras, or from the local user database in onCreate when
 * that gives nothing. Auth flags from preferences are then marked on it, and filllist sorts it and
 * binds it to CompanyMemberAdapter. Local broadcasts from other screens patch userList in place or
 * reload it from the database. Server callbacks replace or extend the list. The search box hands
 * the adapter a separate filtered list, while userList stays whole.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseCompatActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.CompanyMemberAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.entity.AddMember;
import org.lanvavo.dingwork.entity.GUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.GroupAuth;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.GroupUtil;
import org.lanvavo.dingwork.util.TempDataUtil;
import org.lanvavo.dingwork.view.OptionPopupMenu_New;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

public class CompanyMemberActivity extends BaseCompatActivity {
	private ProgressBar progressbar;
	private RefreshLoadmoreLayout layout;
	protected XRecyclerView mRecyclerView;
	private View emptyLayout;
	private TextView emptyView;
	private ImageButton back,right;
	private TextView title;
	private EditText exittxt;
	
	private OptionPopupMenu_New mPopupMenu;
	/**
	 * Group id from the "groupid" extra, or from groupinfo when that extra is unset; it is sent as
	 * node_id when inviting and parsed as an int when invitees are written to the database.
	 */
	private String groupidstr;
	private Group groupinfo;
	private GroupAuth groupauth;
	/**
	 * Full member list. It is replaced wholesale by getExras, the database read and server
	 * results, so after each replacement it must be handed to the adapter again through filllist
	 * or setList.
	 */
	private ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
	private String role;
	/**
	 * Mode from the "type" extra, default 0. It decides which id the adapter gets (0 and 2 use
	 * groupidstr, 1 uses the parent id), and with a manager role, type 2 gets the three-option
	 * menu.
	 */
	public int type;
	private CompanyMemberAdapter adapter;
	/**
	 * Users picked in the last invite, kept until the 321/344 success callback adds them to the
	 * list and the database.
	 */
	private ArrayList<SimpleUser> adduserss;
	protected Toolbar toolbar;
	protected AppBarLayout barLayout;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	/**
	 * Set by showright when the right button should open the invite screen directly instead of a
	 * menu.
	 */
	private boolean right_add=false;
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int id = request.getId();
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Request ids 344, 321, 320 and 123 close the progress dialog when their response arrives;
		// other ids leave it open.
		int id = request.getId();
		switch (id) {
		case 344:
			cancelProgressDialog();
			break;
		case 321:
			cancelProgressDialog();
			break;
		case 320:
		case 123:
			cancelProgressDialog();
			break;
		default:
			break;
		}

	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companymember);
		// A list that is already present is kept; only an empty or null list is read from the
		// local database.
		if(userList==null||userList.size()==0)
		{
			getUserListFromDB();
		}
		
		// Auth flags are marked before filllist sorts and shows the list, so the first display
		// already carries them.
		setAuthFlag();
		
		filllist();
		
		showright();
		
		// The receiver listens only on the app-local broadcast manager and is removed again in
		// onDestroy.
		mFilter = new IntentFilter("org.lanvavo.dingwork.delgroupuser");
		mFilter.addAction("org.lanvavo.dingwork.setadmin");
		mFilter.addAction("org.lanvavo.dingwork.remisegroup");
		mFilter.addAction("org.lanvavo.dingwork.change.notename");
		mFilter.addAction("org.lanvavo.dingwork.setleader");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);

			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}
	
	
	private void getUserListFromDB()
	{
		String uid=getCurrentUser().getId();
		AllUserDBClient mAllUserDBClient=AllUserDBClient.get(mappContext,uid);
		// Replaces userList with the members of groupidstr stored for the current user; groupidstr
		// is passed as it stands, so it should be set first.
		userList=mAllUserDBClient.getGroupUers_s(getCurrentUser().getId(),groupidstr);
	}
	
	/**
	 * Applies member changes made on other screens to userList and refreshes the adapter; each
	 * action matches one registered in onCreate.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingwork.delgroupuser".equals(action)) {
			// Removes members whose client id matches one in the "delid" list; an empty list
			// returns without refreshing.
			ArrayList<SimpleUser> delsimpls=intent.getParcelableArrayListExtra("delid");
			if(delsimpls.isEmpty())
			{
				return;
			}
			for(SimpleUser s:delsimpls)
			{
				for(int i=0;i<userList.size();i++)
				{
					if(userList.get(i).getClient_id().equals(s.getClient_id()))
					{
						userList.remove(i);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}else if("org.lanvavo.dingwork.setadmin".equals(action))
		{
			// member_uids is a comma-separated id list. For "3,8", members 3 and 8 get admin_flag
			// 1 and role leader, and every other member whose flag is not 2 is reset to 0 and
			// employee. An empty extra leaves ids null, so all such members are reset.
			String idflag=intent.getStringExtra("member_uids");
			String[] ids=null;
			if(!TextUtils.isEmpty(idflag))
			{
				ids=idflag.split(",");
			}
			for(SimpleUser s:userList)
			{
				boolean setAdmin=false;
				if(ids!=null)
				{
					for(String id:ids)
					{
						if(s.getClient_id().equals(id))
						{
							setAdmin=true;
							break;
						}
					}
				}
				if(setAdmin)
				{
					s.setadmin_flag(1);
					s.setRole("leader");
				}else
				{
					if(s.getadmin_flag()!=2)//群主不可改
					{
						s.setadmin_flag(0);
						s.setRole("employee");
					}
				}
			}
			GroupUtil.sortUserlist(userList);
			adapter.notifyDataSetChanged();
		}else if("org.lanvavo.dingwork.remisegroup".equals(action))
		{
			
		}else if("org.lanvavo.dingwork.change.notename".equals(action))
		{
			// Only the first member with the matching id gets the note name, and the adapter
			// refreshes even when none matched.
			String toid=intent.getStringExtra("to_uid");
			String note_name=intent.getStringExtra("note_nickname");
			if(userList!=null&&userList.size()>0)
			{
				for(SimpleUser s:userList)
				{
					if(s.getClient_id().equals(toid))
					{
						s.setnote_nickname(note_name);
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}else if("org.lanvavo.dingwork.setleader".equals(action))
		{
			// The intent carries no leader data, so the list is reloaded from the database and
			// pushed to the adapter through filllist.
			getUserListFromDB();
			GroupUtil.sortUserlist(userList);
			filllist();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Skips unregistering when the manager or receiver was never set up.
		if(broadcastManager!=null&&mReceiver!=null)
		{
			broadcastManager.unregisterReceiver(mReceiver);
		}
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
		groupinfo=(Group) getIntent().getParcelableExtra("groupinfo");
		// Reads the member list left in TempDataUtil and then sets that holder to null, so a
		// handed-over list is taken only once.
		userList = TempDataUtil.copyData(TempDataUtil.getInstance().getUserList());
		TempDataUtil.getInstance().setUserList(null);
		groupidstr=mIntent.getStringExtra("groupid");
		// Falls back to the group's own id when the groupid extra is unset and groupinfo is
		// present.
		if(isNull(groupidstr)&&groupinfo!=null)
		{
			groupidstr=groupinfo.getGroup_id();
		}
		type=mIntent.getIntExtra("type", 0);
		role=mIntent.getStringExtra("role");
	}
	
	private void getGroupAuth()
	{
		if(groupauth==null)
		{
			groupauth=new GroupAuth();
		}
		if(groupinfo==null)
		{
			groupauth.setRemove_member_auth_id("0");
			groupauth.setSet_admin_auth_id("0");
		}else
		{
			int admin_flag=groupinfo.getAdmin_flag();
			switch (admin_flag) {
			case 0:
				groupauth.setRemove_member_auth_id("0");
				groupauth.setSet_admin_auth_id("0");
				break;
			case 1:
				groupauth.setRemove_member_auth_id("1");
				groupauth.setSet_admin_auth_id("0");
				break;
			case 2:
				groupauth.setRemove_member_auth_id("1");
				groupauth.setSet_admin_auth_id("1");
				break;

			default:
				break;
			}
		}
	}
	
	private void setAuthFlag()
	{
		// Ids from both preference sets are merged in a set first, so each id is looked up once.
		// Each id marks auth_flag 1 on at most the first member with that client id.
		Set<String> str1=PreferenceUtil.getStringSet2(this, "auth_user_ids");
		Set<String> str2=PreferenceUtil.getStringSet2(this, "auth_user_ids2");
		Set<String> resultset=new HashSet<String>();
		if(str1!=null&&str1.size()>0)
		{
			resultset.addAll(str1);
		}
		if(str2!=null&&str2.size()>0)
		{
			resultset.addAll(str2);
		}
		if(resultset.size()>0&&userList!=null&&userList.size()>0)
		{
			for(String id:resultset)
			{
				for(SimpleUser s:userList)
				{
					if(s.getClient_id().equals(id))
					{
						s.setAuth_flag(1);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Hides the spinner, ends the list refresh and sorts userList in place. It then builds the
	 * adapter once, or hands an existing adapter the full userList in place of any filtered list.
	 * It touches the views, so they must be bound first.
	 */
	private void filllist(){
		log_w("filllist  --");
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();
		GroupUtil.sortUserlist(userList);
		if(adapter==null)
		{
			adapter=new CompanyMemberAdapter(this, userList,type);
			// In type 1 the parent id is read from groupinfo, so groupinfo must not be null in
			// that mode.
			if(type==0){
				adapter.setgroupId(groupidstr);
			}else if(type==1){
				adapter.setgroupId(groupinfo.getParent_id());
			}else if(type==2){
				adapter.setgroupId(groupidstr);
			}

			// Note names are read from the application and given to the adapter only when it is
			// created.
			ArrayList<NoteName> note_names= getApplicationContext().getnote_names();
			adapter.setnote_names(note_names);
			mRecyclerView.setAdapter(adapter);
		}else
		{
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int id=request.getId();
		switch (id) 
		{
		case 123:
		case 334:
		case 320:
			// Requests 123, 334 and 320 return the member list. It replaces userList, is shown,
			// and is broadcast with groupidstr to other screens. The search box is then emptied.
			userList=((MResult<SimpleUser>)result).getObjects();
			filllist();
			//call back user list
			Intent broad=new Intent("org.lanvavo.dingwork.groupusers");
			broad.putParcelableArrayListExtra("groupusers", userList);
			broad.putExtra("groupid", groupidstr);
			broadcastManager.sendBroadcast(broad);
			exittxt.setText("");
			break;
		case 321:
		case 344:
			// 321 is the invite sent by addMember. When the request carried mobiles, all users are
			// fetched again through the application, because phone-only invitees have client id
			// "0". Otherwise managers get the picked users appended locally.
			ToastUtil.showToast(this, R.string.invite_suc);
			if(request.getParams().containsKey("mobiles"))
			{
				getApplicationContext().get_alluser();
			}else
			{
				if(BaseUtil.isManager(role)&&adduserss!=null&&adduserss.size()>0)
				{
					userList.addAll(adduserss);
					filllist();
					//更新数据库
					String uid=getCurrentUser().getId();
					AllUserDBClient client=AllUserDBClient.get(mappContext, uid);
					// groupidstr must parse as an integer; Integer.valueOf throws
					// NumberFormatException otherwise.
					int node_id=Integer.valueOf(groupidstr);
					for(SimpleUser s:adduserss)
					{
						// Each invitee is stored as an employee of this node, so the database
						// matches the list shown.
						GUser g=new GUser(s);
						g.node_id = node_id;
						g.role = "employee";
						client.insert(g, uid);
					}
					//发送通知
					Intent intent=new Intent("org.lanvavo.dingwork.groupuser.readdb");
					// Tells listeners to reread member data from the database.
					broadcastManager.sendBroadcast(intent);
				}
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		int id=request.getId();
		switch (id) 
		{
		case 123:
		case 334:
			ToastUtil.showToast(mContext, result.getMsg());
			break;
		case 321:
			ToastUtil.showToast(mContext, result.getMsg());
			break;
		case 344:
			ToastUtil.showToast(mContext, result.getMsg());
			break;
		case 320:
			ToastUtil.showToast(mContext, result.getMsg());
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void callBackForGetDataFailed(int errorType, int requestCode) {
		super.callBackForGetDataFailed(errorType, requestCode);
	}

	@Override
	protected void findView() {
		barLayout=(AppBarLayout) findViewById(R.id.app_bar);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar); 
		// Toolbar elevation is removed once the toolbar becomes the action bar.
		getSupportActionBar().setElevation(0);
		
		mRecyclerView=(XRecyclerView) findViewById(R.id.list);
		// Load-more is turned off here, and pull-to-refresh is turned off in setListener, so the
		// list changes only through the code paths in this class.
		mRecyclerView.setLoadingMoreEnabled(false);
		progressbar=(ProgressBar) findViewById(R.id.progressbar);
		emptyView=(TextView) findViewById(R.id.emptyview);
		emptyLayout=findViewById(R.id.empty_layout);
		// The empty layout stands in for the list when it has no rows; its text is switched by
		// filterData.
		mRecyclerView.setEmptyView(emptyLayout);
		title=(TextView) findViewById(R.id.title);
		back=(ImageButton) findViewById(R.id.button_title_left);
		right=(ImageButton) findViewById(R.id.button_title_right);
		exittxt=(EditText) findViewById(R.id.exittxt);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});

		emptyView.setText(R.string.no_members);
		LinearLayoutManager mManager = new LinearLayoutManager(this);
		mManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mManager);
		mRecyclerView.setPullRefreshEnabled(false);
		// Each text change runs filterData with the whole current text.
		exittxt.addTextChangedListener(watcher);
	}

	private View.OnClickListener addListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Menu handlers close the popup before starting their action.
			mPopupMenu.dimiss();
			add_member();
		}
	};
	
	private View.OnClickListener deleteListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			deletemember();
		}
	};
	
	private View.OnClickListener remiseListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			remiseGroup();
		}
	};
	
	private View.OnClickListener leaderListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			setleader();
		}
	};
	
	private void showPopupMenu() {
		// When showright set right_add, the invite screen opens without a menu. Otherwise a
		// manager in type 2 gets the three-option menu, and anyone else the single-option one.
		if(right_add)
		{
			add_member();
		}else
		{
			if(BaseUtil.isManager(role) && type == 2)
			{
				showPopupMenu_3();
			}else
			{
				showPopupMenu_1();
			}
		}
	}
	
	/**
	 * Sets the right button's icon and right_add once, from role and type as they stand after
	 * getExras.
	 */
	private void showright()
	{
		if(BaseUtil.isManager(role)&&type == 2)
		{
			right.setImageResource(R.drawable.more_option);
		}else
		{
			right.setImageResource(R.drawable.chat_add);
			right_add=true;
		}
	}
	
	private void showPopupMenu_1() {
		// The popup is built once and reused. mPopupMenu is shared with showPopupMenu_3, so
		// whichever method builds it first fixes its options.
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 1);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setop1lisner(addListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}
	
	//企业
	private void showPopupMenu_3() {
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 3);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setoptiontxt_2(type==1?"设置部门领导":"设置企业领导");
			mPopupMenu.setoptiontxt_3("设置离职员工");
			mPopupMenu.setop1lisner(addListener);
			mPopupMenu.setop2lisner(leaderListener);
			mPopupMenu.setop3lisner(deleteListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}
	
	
	private void add_member() {
		// Opens the member picker and passes the client ids already in the list as haved_ids. The
		// result comes back on request code 1, which onActivityResult handles.
		Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
		intent.putExtra("list_type",2);
		intent.putExtra("team_add", true);
		intent.putExtra("type", type);
		intent.putExtra("groupinfo", groupinfo);
		ArrayList<String> haves = new ArrayList<String>();
		for (SimpleUser u : userList) {
			haves.add(u.getClient_id());
		}
		intent.putStringArrayListExtra("haved_ids", haves);
		intent.putExtra("from_path", "GroupMemberActivity");
		startActivityForResult(intent, 1);
	}
	
	private void remiseGroup() 
	{
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		// The member list goes to the next screen through TempDataUtil, not through the intent.
		TempDataUtil.getInstance().setUserList(userList);
		intent.putExtra("type", 3);
		intent.putExtra("groupauth", groupauth);
		startActivityForResult(intent, 3);
		
	}
	
	private void deletemember() 
	{
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		TempDataUtil.getInstance().setUserList(userList);
		intent.putExtra("type", 1);
		intent.putExtra("role", role);
		intent.putExtra("groupauth", groupauth);
		startActivity(intent);
	}
	
	private void setleader()
	{
		Intent intent=new Intent(mappContext,ManageCompanyActivity.class);
		// Mode for the management screen: 4 by default. In type 1 it is 6 when the group's parent
		// id equals its company id, and 9 otherwise. groupinfo must be set here.
		int leaderType = 4;
		if(type == 1){
			if(groupinfo.getParent_id().equals(groupinfo.getCompany_id())){
				leaderType = 6;
			}
			else{
				leaderType = 9;
			}
		}
		intent.putExtra("groupinfo", groupinfo);
		intent.putExtra("companyid",groupinfo.getCompany_id());
		TempDataUtil.getInstance().setUserList(userList);
		intent.putExtra("type", leaderType);
		intent.putExtra("groupauth", groupauth);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled picks are ignored, and only request code 1 from add_member is handled.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			addMember(data.getParcelableArrayListExtra("add_users"));
			break;
		}
	}
	
	/**
	 * 添加群成员
	 */
	private void addMember(ArrayList<SimpleUser> addusers) {
		// Does nothing for a null or empty pick, so no request is sent.
		if(addusers==null||addusers.size()==0){
			return;
		}
		// Invitees are reset to plain employees before sending, so after success they show and are
		// stored that way.
		for(SimpleUser s:addusers){
			s.setRole("employee");
			s.setadmin_flag(0);
			s.setLeader_flag(0);
		}
		adduserss=addusers;
		String uids="",mobiles="";
		// Client id "0" marks a user known only by mobile number, who goes into mobiles; others go
		// into uids. For ids 5, 0 and 7 this gives uids "5,7" and one mobile, and the trailing
		// comma is cut below.
		for(SimpleUser s:addusers){
			if(s.getClient_id().equals("0")){
				mobiles+=s.getmobile()+",";
			}else{
				uids+=s.getClient_id()+",";
			}
		}
		if(uids.length()>0&&uids.endsWith(","))
		{
			uids=uids.substring(0,uids.length()-1);
		}
		if(mobiles.length()>0&&mobiles.endsWith(","))
		{
			mobiles=mobiles.substring(0,mobiles.length()-1);
		}
		
		String url = addCompanyWebService("applications/invite");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("node_id",groupidstr);
		// Empty lists are left out of the request; the success callback checks for the mobiles
		// key.
		if(!isNull(uids)){
			map.put("uids",uids);
		}
		if(!isNull(mobiles)){
			map.put("mobiles",mobiles);
		}
		// Id 321 sends the response to the invite branches of the callbacks.
		HttpRequest request = new HttpRequest(321, url, map) {
			@Override
			public Object parse(JSONObject jsonObj) throws DataParseException {
				return new GResult<AddMember>(jsonObj) {
					@Override
					public AddMember parse(JSONObject json) throws DataParseException {
						return new AddMember(json);
					}
				};
			}
		};
		getDataFromServer_OAuth(request);
	}
	
	private ArrayList<SimpleUser> filterDateList;
	private boolean showfilter = false;
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			filterData(s.toString());
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
			
	/**
	 * A new filtered list is built on each call, so userList itself is never shrunk. With no
	 * members it returns before touching the adapter, and an empty query hands back the full list.
	 */
	private void filterData(String filtername) {
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if(userList==null||userList.size()==0){
			showfilter=false;
			return;
		}
		if (TextUtils.isEmpty(filtername)) {
			filterDateList = userList;
			emptyView.setText(R.string.no_members);
			showfilter = false;

		} else {
			emptyView.setText(R.string.nosearch_content);
			for (SimpleUser user : userList) {
				String nickname = user.getNickname();
				String note_name = user.getnote_nickname();
				// Plain case-sensitive substring test on nickname or note name. For example, "li"
				// matches a nickname containing "li" but not one with only "Li".
				if (nickname.contains(filtername)||note_name.contains(filtername)) {
					filterDateList.add(user);
				}
			}
			showfilter = true;
		}
		mRecyclerView.setEmptyView(emptyLayout);
		if(adapter!=null){
			// The adapter also gets the query string, along with the list to show.
			adapter.setSearchStr(filtername);
			adapter.setList(filterDateList);
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void noNetWork() {
		super.noNetWork();
		// Also marks the list refresh as failed.
		mRecyclerView.refreshFail();
	}


}
