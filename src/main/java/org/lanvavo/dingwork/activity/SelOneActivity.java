/*
 * Shows a picker for choosing one contact, either a person or a group, and returns that choice to
 * the caller, optionally with a forwarded message. People come from a cached contact table or from
 * a server request with id 38; groups come from a local table, filtered through the all-user
 * client. The flags getting_users and getting_group track the two loads, and filllist runs only
 * after both are false, so either load may finish first. A pick then returns at once, opens a
 * confirm dialog when cc_approve or cc_report is set, or opens the greeting-card screen.
 */
package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.share.entity.Recent;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseActivity;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.adapter.LianxirenRecyclerAdapter;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.ChangUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.db.RecentDbClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.greetingcard.GreetingCardActivity;
import org.lanvavo.dingwork.util.BaseUtil;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Fields are written on AsyncTask worker threads (the lists) and read on the main thread in the
 * done callbacks and in filllist.
 */
public class SelOneActivity extends BaseActivity {
	private ProgressBar progressbar;
	private XRecyclerView  mrecyclerView;
	private TextView title;
	private ImageButton back;
	private ImageButton right;
	private LianxirenRecyclerAdapter adapter;
	/**
	 * Frequent contacts for the current user; filllist copies display fields onto them from
	 * dd_userList.
	 */
	private ArrayList<SimpleUser> chang_userList;
	/**
	 * Full workmate list from the server or the cache; sortddusers keeps inactive users at its
	 * end.
	 */
	private ArrayList<SimpleUser> dd_userList;
	private ArrayList<Group> groupList;
	private ChangUserDBClient mClient;
	private PersionDBClient mDdClient;
	private GroupListDBClient mGroupClient;
	/**
	 * True while the people load is pending; filllist waits until both this and getting_group are
	 * false.
	 */
	private boolean getting_users;
	private boolean getting_group;
	private View search_lay;
	private String titlestr;
	private View mfootview;
	private boolean cc_approve;
	private boolean cc_report;
	private MessageContent messageItem;
	private AlertDialog dlg;
	private SimpleUser seluser;
	private boolean fromgreetingcard;
	private Group selgroup;
	/**
	 * Set once the server has been asked, so an empty cache after a server failure does not
	 * trigger a second request.
	 */
	private boolean requested_users;

	@Override
	protected void callAfterDataBack(HttpRequest request) {  
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Marks the people load as pending as soon as request 38 is sent.
		if(request.getId() == 38){
			getting_users = true;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type ,int taskId) {
		super.callBackForGetDataFailed(type ,taskId);;
		// Network failure on the workmate request falls back to the cached table.
		if(taskId ==38){
			getDBList(); 
		}
	}
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		if(request.getId() == 38){
			ToastUtil.showToast(mappContext,result.getMsg());
			getDBList();
		}
	} 

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 38) {
			MResult arg = (MResult) result;
			dd_userList = (ArrayList<SimpleUser>) arg.getObjects();
			// An empty server list is not saved, so the existing cache is kept and used.
			if(dd_userList ==null || dd_userList.size() ==0){
				getDBList();
				return;
			}
			chang_userList = mClient.select(getCurrentUser().getId(),0);
			sortddusers();
			try{
				// Stores the server's workmate timestamp; onCreate compares it with the login
				// timestamp to decide whether the cache is fresh enough. A value that does not
				// parse leaves the old stored value in place.
				int last_time = Integer.parseInt(arg.getWorkmate_time());
				PreferenceUtil.putInt2(mappContext, "workmate_time", last_time);
			}catch(NumberFormatException e){//不能转换数字
			}
			getting_users = false;
			// SaveDBTask clears the cache table and then inserts the new list in the background.
			saveDBList();
			if(!getting_group){
				filllist();
			}
		} 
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
	
	private View.OnClickListener mddgyClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) { 
			gotoddfriend();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Returns before calling super when the result is not OK, so cancelled child screens
		// change nothing.
		if(resultCode !=RESULT_OK) return;
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 is the search screen, which can return either a group or a user; both fields
		// are overwritten, so sendresult sees only this result.
		case 1:
			selgroup = (Group) data.getParcelableExtra("selgroup"); 
			OneUser tmpuser = (OneUser) data.getParcelableExtra("seluser"); 
			if(tmpuser != null ){
				seluser = new SimpleUser(tmpuser);
			}else{
				seluser = null;
			}
			if (cc_approve) {
				cc_dialog(6);
			} else if (cc_report) {
				cc_dialog(7);
			} else {
				sendresult();
			}
			break;
		// Request 10 is the friend list opened by gotoddfriend, which returns only a user and
		// skips the confirm dialog.
		case 10:
			seluser = (SimpleUser) data.getParcelableExtra("seluser");
			sendresult();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Returns the group if one is set, otherwise the user, with the forwarded message, and records
	 * it as a recent contact. If neither is set, nothing happens and the screen stays open.
	 */
	private void sendresult(){

		if (selgroup != null) {
			RecentDbClient.inserRecent(mappContext, new Recent(selgroup), getCurrentUser().getId());
			Intent result = new Intent();
			result.putExtra("selgroup", selgroup);
			result.putExtra("messageItem", messageItem);
			setResult(RESULT_OK, result);
			finish();
		} else if (seluser != null) {
			RecentDbClient.inserRecent(mappContext, new Recent(seluser), getCurrentUser().getId());
			Intent result = new Intent();
			result.putExtra("seluser", seluser);
			result.putExtra("messageItem", messageItem);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	
	/**
	 * Requires a selection, then shows a confirm dialog naming the target; only the OK button
	 * calls sendresult. For a group of type 2 the short name replaces the nickname when present,
	 * and for a user the note name from the application context replaces the nickname when
	 * present.
	 */
	private void cc_dialog(final int sendtype) {
		if (selgroup == null && seluser == null) {
			ToastUtil.showToast(mContext, "最少要选择一个转发对象!");
			return;
		}
		dlg = new AlertDialog.Builder(SelOneActivity.this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		 // 在show之后写
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
        
		window.setContentView(R.layout.dialog_approve);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.append("确定发送给");
		if (selgroup != null) {
			String name = selgroup.getNickname();
			if (selgroup.getGroup_type() == 2) {
				if (!isNull(selgroup.getShort_name())) {
					name = selgroup.getShort_name();
				}
			}
			msg.append(new SpannableString(name));

		} else if (seluser != null) {
			String name = seluser.getNickname();
			String tmpname = getApplicationContext().getnote_name(seluser.getClient_id());
			if (!isNull(tmpname)) {
				name = tmpname;
			}
			msg.append(new SpannableString(name));
		}
		msg.append("吗?");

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
				sendresult();
			}
		});

	}

	@Override
	protected void findView() { 
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		mrecyclerView = (XRecyclerView ) findViewById(R.id.teammember_listview);
		search_lay =  findViewById(R.id.search_lay);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void getExras() {
		titlestr = mIntent.getStringExtra("titlestr");
		cc_approve = mIntent.getBooleanExtra("cc_approve", false);
		cc_report =  mIntent.getBooleanExtra("cc_report", false);
		messageItem = mIntent.getParcelableExtra("forward_msg");
		fromgreetingcard = mIntent.getBooleanExtra("fromgreetingcard", false);
	}

	/**
	 * The layout is set before super.onCreate, which calls findView and getExras through the base
	 * class.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selone);
		super.onCreate(savedInstanceState);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this); 
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(layoutManager);
		mGroupClient = GroupListDBClient.get(mappContext);
		getting_group = getApplicationContext().getting_group();
		log_w("getting_group =" + getting_group);
		getting_users = true;
		mDdClient = PersionDBClient.get(mappContext);
		mClient = ChangUserDBClient.get(mappContext,
				getCurrentUser().getId());
		int last_gettime = PreferenceUtil.getInt2(mappContext,
				"workmate_time");
		int new_login_gettime_n = 0;

		try {
			new_login_gettime_n = Integer.parseInt(getCurrentUser()
					.getworkmate_time());
		} catch (NumberFormatException e) {// 不能转换数字
		}
		boolean onSaveInstanceState =false;
		if(savedInstanceState !=null) onSaveInstanceState =savedInstanceState.getBoolean("onSaveInstanceState",false);
		log_w("onSaveInstanceState =" + onSaveInstanceState);
		if(!onSaveInstanceState){
	
			// The cache is used only when both timestamps are non-zero and the login timestamp is
			// not newer. For example, login 120 with stored 100 loads from the server, while login
			// 100 with stored 120 loads from the cache; a zero in either value also goes to the
			// server.
			if (new_login_gettime_n != 0  && last_gettime !=0 && new_login_gettime_n <= last_gettime ) {
				getDBList();
			} else {
				log_w("new_login_gettime_n =" + new_login_gettime_n+ ", last_gettime=" + last_gettime);
				getClientList();
				// On the server path the group load always runs here, so getting_group is set
				// before the task starts.
				getting_group = true;
			    new LoadGroupDBTask().execute();
			}
		}else{
			// After a recreate the screen reads only from the local tables and never asks the
			// server.
			getting_group = true;
			new LoadGroupDBTask().execute();
			
			getDBList();
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// This flag tells onCreate that the activity is being recreated, not opened fresh.
		outState.putBoolean("onSaveInstanceState", true);
		log_w("onSaveInstanceState ");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Dismisses any open confirm dialog so it is not left attached to a finished activity.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
		dlg = null;
		super.onDestroy();
	}
	
	private View.OnClickListener seloneclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Adapter rows carry their Group or SimpleUser under R.id.TAG; any other tag type is
			// ignored.
			Object target = v.getTag(R.id.TAG);
			if (target instanceof Group) {
				selgroup = (Group) target;
				seluser = null;
				if (cc_approve) {
					cc_dialog(6);
				} else if (cc_report) {
					cc_dialog(7);
				}
				else if (fromgreetingcard) {
					startActivity(new Intent(SelOneActivity.this,GreetingCardActivity.class)
							.putExtra("member", (Parcelable) target)
							.putExtra("weburl", "https://web.app.example/greetingCard/v1/#/gcardlist"));
				}
				else {
					sendresult();
				}
			} else if (target instanceof SimpleUser) {
				seluser = (SimpleUser) target;
				// The current user cannot pick themselves; the earlier selection is left
				// unchanged.
				if(getCurrentUser().getId().equals(seluser.getClient_id())){
					ToastUtil.showToast(mappContext, "不能选择自己!");
					return;
				}
				selgroup = null;
				if (cc_approve) {
					cc_dialog(6);
				} else if (cc_report) {
					cc_dialog(7);
				}
				else if (fromgreetingcard) {
					// In greeting-card mode the card screen opens and this screen stays open, with
					// no result set.
					startActivity(new Intent(SelOneActivity.this,GreetingCardActivity.class)
							.putExtra("member", (Parcelable) target)
							.putExtra("weburl", "https://web.app.example/greetingCard/v1/#/gcardlist"));
				}else{
					sendresult();
				}
			}
		}
	};

	/**
	 * Sends request 38 with the user token and parses each object in the result list into a
	 * SimpleUser; the replies arrive in the callBack methods above.
	 */
	public void getClientList() {
		
		requested_users = true;
		String req_url = addSysWebService("system_service.php?action=get_workmate_data");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		HttpRequest request = new HttpRequest(38, req_url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				MResult result = new MResult(jsonObject) {
					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException {
						return new SimpleUser(jsonObject);
					}
				};
				return result;
			}
		};
		getDataFromServer(request); 
	}

	private void getDBList() {
		new LoadDBTask().execute();
		
	}
	private void saveDBList(){
		new SaveDBTask().execute();
	}

	/**
	 * Runs on the main thread after LoadDBTask has filled the lists from the cache.
	 */
	private void getDBList_done() {
		log_w("getDBList_done  --");
		// If the cache is empty and the server was not asked yet, users come from the server and
		// the fill waits for that reply.
		if ((dd_userList ==null || dd_userList.size() == 0) && !requested_users) {
			getClientList();
			getting_users = true;
		} else {
			getting_users = false;
		}
		if(!getting_group && !getting_users){
			filllist();
			
		}
	}
	 
	private void getGroupDBList_done(){
		// Groups are ready; the fill waits only if people are still loading.
		getting_group = false; 
		log_w("getGroupDBList_done  --");
		if(!getting_users){
			filllist();
		} 
	}

	/**
	 * Matches each frequent contact to the workmate with the same client id and copies that
	 * workmate's nickname, avatar and note name onto it; the first match wins. With groups sorted,
	 * it builds the adapter once and later only swaps in the new lists.
	 */
	private void filllist() {
		log_w("filllist  --");
		progressbar.setVisibility(View.GONE); 
		if(chang_userList !=null && chang_userList.size() >0){
			if(dd_userList !=null && dd_userList.size() >0){
				for(SimpleUser changuser :chang_userList){
					for(SimpleUser dduser :dd_userList){
						if(changuser.getClient_id().equals(dduser.getClient_id())){
							changuser.setNickname(dduser.getNickname());
							changuser.setAvatar(dduser.getAvatar());
							changuser.setnote_nickname(dduser.getnote_nickname());
							break;
						}
					}
				}
			}
		}
		sortgroupsbypinyin();
		if(adapter==null){
			adapter = new LianxirenRecyclerAdapter(this, chang_userList, 4, 2);
			PreferenceUtil.getBoolean2(
					getApplicationContext(),
					"setnewcontact_img");
			adapter.setseloneclicklistener(seloneclickListener);
			adapter.setShowCreateCompany(false);
			adapter.setgroupList(groupList);
			adapter.setddhylisener(mddgyClickListener);
			// The footer is added only once, before the adapter is attached.
			addFootView();
			mrecyclerView.setAdapter(adapter); 
		}else{ 
			adapter.setList(chang_userList);
			adapter.setgroupList(groupList); 
			adapter.notifyDataSetChanged();
		} 

	}
 
	private void addFootView(){    
		if(mfootview==null){
			mfootview = LayoutInflater.from(mContext).inflate(R.layout.emptyfootview2, null);  
			mrecyclerView.setFootView(mfootview); 
		}
	}

	@Override
	protected void setListener() {
		mrecyclerView.setPullRefreshEnabled(false);
		mrecyclerView.setLoadingMoreEnabled(false); 
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		});   
		right.setVisibility(View.GONE); 
		search_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Greeting-card search is started without a result; the normal search returns its
				// pick through request 1.
				if (fromgreetingcard) {
					Intent it = new Intent(mappContext,SearchforGreetingCardActivity.class);
					it.putExtra("fromgreetingcard", fromgreetingcard);
					startActivity(it);
				}
				else {
					Intent it = new Intent(mappContext, SearchActivity.class);
					it.putExtra("sel_result", true);
					startActivityForResult(it, 1);
				}


			}
		});
		if (isNull(titlestr)) {
			title.setText("联系人");
		} else {
			title.setText(titlestr);
		}

	}
	
	/**
	 * Reads the cached workmates and frequent contacts on a worker thread, plus groups when no
	 * group load is running, then orders the workmates the same way as after a server reply.
	 */
	private class LoadDBTask extends AsyncTask<Void,Void,Void>{
		boolean loading = false;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(!loading){
				loading = true;
				dd_userList = mDdClient.select();
				chang_userList = mClient.select(getCurrentUser().getId(),0);
				if (!SelOneActivity.this.getting_group) {
					groupList = getRealDepartment();
				}
				sortddusers();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false; 
			getDBList_done();
		} 
	}
	
	/**
	 * Loads the filtered group list on a worker thread and then reports through
	 * getGroupDBList_done.
	 */
	private class LoadGroupDBTask extends AsyncTask<Void,Void,Void>{
		boolean loading = false;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(!loading){
				groupList = getRealDepartment();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false; 
			getGroupDBList_done();
		} 
	}
	private class SaveDBTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) { 
			mDdClient.clear();
			mDdClient.insert(dd_userList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) { 
		} 
	}

	/**
	 * Moves inactive users (is_activated 0) to the end and sorts the rest by char index. Indices
	 * are inserted at the front, so removal runs from the highest index down and earlier indices
	 * stay valid. For example, with inactive users at 1 and 3 the list is [3,1]: removing index 3
	 * and then index 1 removes the right users.
	 */
	private void sortddusers(){
		if(dd_userList !=null && dd_userList.size() >0){
			// 分出未激活(0)用户, 排到最后;
			ArrayList<Integer> listins = new ArrayList<Integer>();
			ArrayList<SimpleUser> tmpList = new ArrayList<SimpleUser>();
			int size = dd_userList.size();
			for(int j= 0;j<size;j++){
				SimpleUser user =dd_userList.get(j);
				if(user.getis_activated() ==0){
					listins.add(0,j);
					tmpList.add(user);
				}
			}
			if(listins.size()>0){
				for(int p : listins){
					dd_userList.remove(p);
				}
			}
			sortusersbypinyin(dd_userList);
			if(tmpList.size() >0){
				dd_userList.addAll(tmpList);
			}
		}
	}
	
	/**
	 * A bubble sort in ascending order of getCharindex. It swaps only on a strictly greater value,
	 * so users with the same index keep their order. A null char index would throw here.
	 */
	private void sortusersbypinyin(List<SimpleUser> list ) {
        if (list == null){
            return;
        }
        int size=list.size();
        for(int i=0;i<size-1;i++){
            for(int j=0;j<size-i-1;j++){
                
                String former=list.get(j).getCharindex();
                String after=list.get(j+1).getCharindex();               
                if(former.compareTo(after)>0){
                    //如果前一个首字母大于后一个，就互换 
                    SimpleUser temp=list.get(j);
                    list.set(j, list.get(j+1));
                    list.set(j+1, temp); 
                }
            }
            
        }
    }
	
	/**
	 * Orders groups by ascending pinyin string: it returns -1 when rhs is greater, 0 when equal,
	 * and 1 otherwise.
	 */
	private Comparator<Group> comparator_pinyin =new Comparator<Group>(){

		@Override
		public int compare(Group lhs, Group rhs) {
			if(rhs.getPinyin().compareTo(lhs.getPinyin()) >0){
				return -1;
			}
			if(rhs.getPinyin().compareTo(lhs.getPinyin()) ==0){
				return 0;
			}
			return 1;
		}
		
	};
	private void sortgroupsbypinyin(){
		// A pinyin key is computed from each nickname before sorting; lists with fewer than two
		// groups are left as they are.
		if(groupList != null && groupList.size() >1){
			for(Group group :groupList){
				group.setPinyin(BaseUtil.getLetter2(group.getNickname()));
			}
			Collections.sort(groupList, comparator_pinyin);
		}
	}
	
	/**
	 * Passes the same mode flags on so the friend screen can handle the confirm or greeting-card
	 * flow, and returns its pick through request 10.
	 */
	private void gotoddfriend() { 
			Intent it = new Intent(mContext, DdFriendActivity.class);
			// 传递打开方式;
			it.putExtra("list_type", 4);
			it.putExtra("cc_approve", cc_approve);
			it.putExtra("cc_report", cc_report);
			it.putExtra("fromgreetingcard", fromgreetingcard);
			startActivityForResult(it, 10);
		
	}
	
	
	/**
	 * Reads all groups stored for the current user and keeps those that the all-user client
	 * returns from getJoinedGroups.
	 */
	private ArrayList<Group> getRealDepartment() {

		ArrayList<Group> mlistitems = mGroupClient.select(getCurrentUser().getId());

		return getRealDepartmentFromAllGroups(mlistitems);
	}

	private AllUserDBClient alluserClient;

	private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> grouplists) {
		// The client is created on first use, which can be on a worker thread.
		if (alluserClient == null) {
			alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		}

		return alluserClient.getJoinedGroups(getCurrentUser().getId(), grouplists);
	}
}
