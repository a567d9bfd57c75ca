/*
 * Shows pending friend requests and team applications as one list, fetched from two web services,
 * merged, sorted by create time and bound to a single adapter. A refresh fires both requests with
 * the description "刷新". Each success callback replaces friendList or groupList. callAfterDataBack
 * then sets a per-source flag, and checkAllGeted rebuilds applicationList once both flags are set.
 * Row buttons store the tapped Notice or GroupNotice in sel_notice or sel_groupNotice before
 * sending a request, and the matching success callback updates that same object and redraws. While
 * type is 1, a local status broadcast rewrites a team application's status in place.
 */
package org.lanvavo.dingwork.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingwork.BaseFragment;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.GResult;
import org.lanvavo.dingwork.MResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.activity.MyNewFriendActivity;
import org.lanvavo.dingwork.adapter.NewFriendNoticeListAdapter;
import org.lanvavo.dingwork.db.PersionDBClient;
import org.lanvavo.dingwork.entity.GroupNotice;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.Notice;
import org.lanvavo.dingwork.entity.NoticeId;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceIdUtil;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyNewFriendFragment extends BaseFragment {
	
	
	private TextView emptyView;
	
	private ProgressBar progressbar;
	private View mheadview;
	private XtomListView newfriendlistview;
	private RefreshLoadmoreLayout layout;
	
	private int init_index;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private PersionDBClient mClient;
	private String useridstr;
	private ArrayList<NoteName> note_names;
	private NewFriendNoticeListAdapter adapter;
	private ArrayList<SimpleUser> userList;
	/**
	 * Read from the "type" argument; 1 switches the empty text, enables status-broadcast handling
	 * and lets setCurrentSel mark team applications read.
	 */
	private int type=0;
	/**
	 * Friend notices from the last refresh; only a "刷新" response replaces its contents.
	 */
	private ArrayList<Notice> friendList = new ArrayList<Notice>();
	private ArrayList<GroupNotice> groupList = new ArrayList<GroupNotice>();
	/**
	 * Backing list handed to the adapter; checkAllGeted clears and refills this same object, so
	 * notifyDataSetChanged is enough to show the new contents.
	 */
	private ArrayList<Object> applicationList = new ArrayList<Object>();
	/**
	 * Sent as the "page" parameter; reset to 0 on refresh and incremented on load-more.
	 */
	private int current_page = 0;
	private boolean bfriend =false;
	/**
	 * Set the first time set_groupnotice_read runs, so the read request, preference reset and
	 * broadcast go out at most once per fragment instance.
	 */
	private boolean set_readed = false;

	/**
	 * Row last acted on; the 108 and 111 success callbacks mutate it, so a listener must assign it
	 * before sending the request.
	 */
	private Notice sel_notice;
	private GroupNotice sel_groupNotice;
	private HashMap<String, String> mContactsOnlyNumber=new HashMap<String, String>();
	
	private ArrayList<String> mContactsNumber=new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frag_newfriend);
		super.onCreate(savedInstanceState);

		// Bundle.getInt returns 0 for a missing key, so without arguments type is 0;
		// getArguments() itself must not be null.
		type = getArguments().getInt("type");
		init_index = getArguments().getInt("init_index");
		note_names = getApplicationContext().getnote_names();
		if(type==1){
			// emptyView is used here, so it must already be found by the time super.onCreate
			// returns.
			emptyView.setText("目前没有团队申请");
		}
		
		mFilter = new IntentFilter("org.lanvavo.dingwork.status");

		// Forwards every matching broadcast to handleEvent, which re-checks the action.
		mReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		    handleEvent(intent);
		  }
		};
		
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);

		// Registered for the fragment's lifetime and unregistered in onDestroy.
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}
	
	
	
	
	  /**
	   * For type 1, sets the status on each group notice whose id equals the applyId extra, then
	   * redraws; e.g. applyId "12" with status "approved" updates every row with id "12". Other
	   * types ignore the broadcast.
	   */
	  private void handleEvent(Intent intent) {
		  if(type==1){
			  if ("org.lanvavo.dingwork.status".equals(intent
			            .getAction())) {
				  String applyId=intent.getStringExtra("applyId");
			      String status = intent.getStringExtra("status");
			      if(groupList!=null&&applyId!=null){
			    	  for(int i=0;i<groupList.size();i++){
			    		  if(groupList.get(i).getId().equals(applyId)){
			    			  groupList.get(i).setStatus(status);
			    		  }
			    	  }
			    	  if(adapter!=null){
			    		  adapter.notifyDataSetChanged();
			    	  }
			      }
			  }
		  }
	  }
		

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guards against onCreate having stopped before the receiver was created.
		if(broadcastManager!=null&&mReceiver!=null){
			broadcastManager.unregisterReceiver(mReceiver);
		}

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}


	
	
	/**
	 * Both requests carry the same description, which callBackForServerSucess checks to decide
	 * whether to replace the cached lists.
	 */
	public void getNewFriend(String description){
		getNewUser(description);
		getNewGroup(description);
	}
	
	public void getNewUser(String description){
		String url = addSysWebService("system_service.php?action=get_new_users_new");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("device_type", "2");
		params.put("device_sn",
				DeviceIdUtil.getDeviceId2(mappContext));
		params.put("page", String.valueOf(current_page));
		// Id 284 routes the response in the callbacks; each JSON element becomes a Notice inside
		// an MResult.
		getDataFromServer(new HttpRequest(284, url, params,description) {

			@Override
			public Object parse(JSONObject jobject)
					throws DataParseException {
				return new MResult<Notice>(jobject) {
					@Override
					public Notice parse(JSONObject jobject)
							throws DataParseException {
						return new Notice(jobject);
					}
				};
			}
		});
	}
	public void getNewGroup(String description){
		String url = addCompanyWebService("applicationswithchild");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dx_get", "1");
		// Same flow over the OAuth path, with id 518 and GroupNotice elements wrapped in a
		// GResult.
		getDataFromServer_OAuth(new HttpRequest(518, url, params,description) {

			@Override
			public Object parse(JSONObject jobject)
					throws DataParseException {
				return new GResult<GroupNotice>(jobject) {
					@Override
					public GroupNotice parse(JSONObject jobject)
							throws DataParseException {
						return new GroupNotice(jobject);
					}
				};
			}
		});
	}

	

	/**
	 * Drops a notice when its from_uid, usercode, notice_type and content are all non-empty and
	 * equal those of the last kept notice. Example: [A, A2, B] with A2 matching A becomes [A, B].
	 * Only adjacent repeats go: [A, B, A2] keeps all three. The i-- rechecks the element that
	 * slides into slot i. objects must not be null.
	 */
	private void initInfors(ArrayList<Notice> objects) {
		Notice the_preNotice = null;
		for (int i = 0; i < objects.size(); i++) {
			Notice tempNotice = objects.get(i);
			if (the_preNotice != null && !isNull(tempNotice.getfrom_uid()) && !isNull(the_preNotice.getfrom_uid())
					&& !isNull(the_preNotice.getnotice_type()) && !isNull(tempNotice.getnotice_type())
					&& !isNull(the_preNotice.getusercode()) && !isNull(tempNotice.getusercode())
					&& !isNull(the_preNotice.getcontent()) && !isNull(tempNotice.getcontent())
					&& tempNotice.getfrom_uid().equals(the_preNotice.getfrom_uid())
					&& tempNotice.getusercode().equals(the_preNotice.getusercode())
					&& tempNotice.getnotice_type().equals(the_preNotice.getnotice_type())
					&& tempNotice.getcontent().equals(the_preNotice.getcontent())) {
				objects.remove(tempNotice);
				i--;
			} else {
				the_preNotice = tempNotice;
			}
		}
	}

	protected void AddHeadView() {
		// Inflates and attaches the header only once, however often this is called.
		if (mheadview==null){
		mheadview = LayoutInflater.from(getActivity()).inflate(
				R.layout.emptyheadview_notice, null);
		newfriendlistview.addHeaderView(mheadview);
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
		case 284:
			ArrayList<Notice> objects=((MResult<Notice>)result).getObjects();
			initInfors(objects);
			if (objects != null && objects.size() > 0) {
				for (Notice notice : objects) {
					String type = notice.getnotice_type();
					// Type "4" and "5" notices without a phone nickname get one from the host
					// activity's getpbname, looked up by phone_mobile; the cast requires the host
					// to be MyNewFriendActivity.
					if ("4".equals(type)||"5".equals(type)) {
						if(isNull(notice.getPhone_nickname())){
							String phone_nickname=((MyNewFriendActivity)getActivity()).getpbname(notice.getPhone_mobile());
							notice.setPhone_nickname(phone_nickname);
						}
					}
				}
			}

			// Only a refresh replaces friendList and ends the refresh indicator; other
			// descriptions leave the cached list as it was.
			if("刷新".equals(req.getDescription())){
				layout.refreshSuccess();
				friendList.clear();
				friendList.addAll(objects);
			}

			
			
			break;
		case 518:
			ArrayList<GroupNotice> objects2 = ((GResult<GroupNotice>) result).getObjects();
			if("刷新".equals(req.getDescription())){
				groupList.clear();
				groupList.addAll(objects2);
			}
			// Called after every team response, but the set_readed guard makes only the first call
			// do anything.
			set_groupnotice_read();
			break;
		case 108:
			// Agree succeeded: the first returned NoticeId is used, and sel_notice is marked
			// status "1" and read. agree_request_after runs only for a non-empty id other than
			// "0". The unread badge is then recounted.
			NoticeId noticeId = (NoticeId) ((MResult<NoticeId>) result)
					.getObjects().get(0);
			sel_notice.setstatus("1");
			sel_notice.setis_read("1");
			adapter.notifyDataSetChanged();
			String friend_courlc = String.valueOf(noticeId.getId());
			if(!isNull(friend_courlc)&&!"0".equals(friend_courlc)){
				getApplicationContext()
						.agree_request_after(friend_courlc);
			}
			setUserNewmsgLay();
			break;
			case 520:
				// Team approval succeeded: the selected application is shown as approved and read,
				// the team badge is recounted and the user list is reloaded.
				sel_groupNotice.setStatus ("approved");
				sel_groupNotice.setis_read("1");
				adapter.notifyDataSetChanged();
				setGroupNewmsgLay();
				getApplicationContext().get_alluser();
				break;
		case 111:
			// Invite sent: the returned id goes to add_invite_after and the row shows status "2".
			NoticeId noticeId2 = (NoticeId) ((MResult<NoticeId>) result)
					.getObjects().get(0);
			getApplicationContext().add_invite_after(noticeId2.getId());
			sel_notice.setstatus("2");
			adapter.notifyDataSetChanged();
			ToastUtil.showToast(getActivity(), "请求成功!");
			break;

	
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {

	}

	@Override
	protected void findView() {
		emptyView = (TextView) rootView.findViewById(R.id.emptyview2);
		progressbar = (ProgressBar) rootView.findViewById(R.id.progress);
		newfriendlistview = (XtomListView) rootView.findViewById(R.id.newfriend_listview);
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);

	}

	@Override
	protected void setListener() {
		// The list's own load-more is finished here, and the next line wires pull-to-refresh and
		// load-more on the outer layout, which is then disabled.
		newfriendlistview.loadmoreSuccess();
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout view) {
				current_page = 0;
				getNewFriend("刷新");
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout view) {
				// Ends any refresh indicator before paging forward.
				layout.refreshSuccess();
				current_page++;
				getNewFriend("加载更多");
			}
		});
		layout.setLoadmoreable(false);
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		// A progress dialog is shown only for the two approve requests; callAfterDataBack cancels
		// it for the same ids, so the pair stays balanced.
		switch (req.getId()) {
		case 108:
		case 520:	
			showProgressDialog("请稍后");
			break;
			
			
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		// Each list request sets its flag and tries to rebuild. The flags are never cleared, so
		// after both first responses every later 284 or 518 response rebuilds the list at once.
		case 284:
			user_getted = true;
			checkAllGeted();
			break;
			case 518:
				group_getted = true;
				checkAllGeted();
				break;

		case 108:
		case 520:			
			cancelProgressDialog();
			break;


		}
	}
	
	private View.OnClickListener agresslistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter tags the button with its row object; the tag's type picks a friend agree
			// or a team approve.
			Object back_item=v.getTag();
			if(back_item instanceof Notice){
				sel_notice=(Notice)back_item;
				// 同意好友申请
				Agree_request(sel_notice.getId());
			}else if(back_item instanceof GroupNotice){
				sel_groupNotice=(GroupNotice)back_item;
				// 同意团队申请
				Agree_group_request(sel_groupNotice.getId());
			}

		}
	};
	
	private OnClickListener addFriendlistener =new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be a Notice, or the cast throws.
			sel_notice=(Notice)v.getTag();
			String invite_userid = sel_notice.getfrom_uid();
			addlianxiren(invite_userid);

		}
	};
	
	private OnClickListener invitelistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			sel_notice=(Notice)v.getTag();
			// Opens the SMS composer addressed to the row's phone number. The body is
			// share_invite_tile formatted with the current user's nickname, followed by
			// share_invite_content.
			Uri sendTo = Uri.fromParts("smsto", sel_notice.getPhone_mobile(), null);
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, sendTo);
			sendIntent.putExtra("sms_body", String.format(getResources()
					.getString(R.string.share_invite_tile), getUser()
					.getNickname())
					+ getResources().getString(
							R.string.share_invite_content));
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(sendIntent);
		}
	};
	      
	      /**
	       * Request 108 sends the token and the notice id; its success is handled in
	       * callBackForServerSucess.
	       */
	      private void Agree_request(String tag) {
	  		String url = addSysWebService("system_service.php?action=agree_request");
	  		HashMap<String, String> params = new HashMap<String, String>();
	  		params.put("token", getToken());
	  		params.put("notice_id", tag);
	  		getDataFromServer(new HttpRequest(108, url,
	  				params) {
	  			@Override
	  			public Object parse(JSONObject jobject) throws DataParseException {
	  				return new MResult<NoticeId>(jobject) {
	  					@Override
	  					public NoticeId parse(JSONObject jobject)
	  							throws DataParseException {
	  						return new NoticeId(jobject);
	  					}
	  				};
	  			}
	  		});
	  	}
	      /**
	       * Request 520 sends only the application id over the OAuth path; its success callback
	       * ignores the parsed body.
	       */
	      private void Agree_group_request(String tag) {
		  		String url = addCompanyWebService("applications/approve");
		  		HashMap<String, String> params = new HashMap<String, String>();
		  		params.put("id", tag);
		  		getDataFromServer_OAuth(new HttpRequest(520, url,
		  				params) {
		  			@Override
		  			public Object parse(JSONObject jobject) throws DataParseException {
		  				return new GResult<NoticeId>(jobject) {
		  					@Override
		  					public NoticeId parse(JSONObject jobject)
		  							throws DataParseException {
		  						return new NoticeId(jobject);
		  					}
		  				};
		  			}
		  		});
		  	}
		  	/**
		  	 * The flag is set before the request, so a later call returns early even if this
		  	 * request fails. Request 522 has no callback case. The stored unread count for the
		  	 * current user is zeroed, and the freshunread broadcast lets listeners update.
		  	 */
		  	private void set_groupnotice_read() {
		  		if(set_readed){
		  			return;
		  		}
		  		set_readed =true;
		  		
		  		String url = addCompanyWebService("applications/read");
		  		HashMap<String, String> params = new HashMap<String, String>();
		  		getDataFromServer_OAuth(new HttpRequest(522, url,
		  				params) {
		  			@Override
		  			public Object parse(JSONObject jobject) throws DataParseException {
		  				return new GResult<BaseResult>(jobject) {
		  					@Override
		  					public BaseResult parse(JSONObject jobject)
		  							throws DataParseException {
		  						return new BaseResult(jobject);
		  					}
		  				};
		  			}
		  		});
		  		PreferenceUtil.putInt2(mappContext, "newgroup_unread_"+getUser().getId(), 0);
		  		Intent intent=new Intent("org.lanvavo.dingwork.newfriend.freshunread");
		  		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
	  	}


	
	// 邀请加联系人
	private void addlianxiren(String to_uid) {
		// Request 111 sends the token, the fixed origin and is_recommend values, and the target
		// uid.
		String url = addSysWebService("system_service.php?action=add_invite");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("origin", "3");
		params.put("is_recommend", "1");
		params.put("to_uid", to_uid);
		getDataFromServer(new HttpRequest(111, url,
				params) {
			@Override
			public Object parse(JSONObject jobject) throws DataParseException {
				return new MResult<NoticeId>(jobject) {
					@Override
					public NoticeId parse(JSONObject jobject)
							throws DataParseException {
						return new NoticeId(jobject);
					}
				};
			}
		});
	}

	
	
	
	/**
	 * Counts friend notices whose is_read is "0" and hands the number to the host activity; e.g.
	 * is_read values "0","1","0" give 2.
	 */
	public void setUserNewmsgLay() {
		int num = 0 ;
		if(friendList!=null&&friendList.size()>0){
			for(Notice one :friendList){
			   if("0".equals(one.getis_read())){
				   num++;
			   }
			}
		}
		((MyNewFriendActivity)getActivity()).setUserNewmsgLay(num);
	
	}
	/**
	 * Same count over groupList, sent to the activity's team badge.
	 */
	public void setGroupNewmsgLay() {
		int num = 0 ;
		if(groupList!=null&&groupList.size()>0){
			for(GroupNotice one :groupList){
			   if("0".equals(one.getis_read())){
				   num++;
			   }
			}
		}
		((MyNewFriendActivity)getActivity()).setGroupNewmsgLay(num);
	}

	/**
	 * Lets the activity's item listener act first, then redraws and recounts the badge for the
	 * type found under the R.id.TAG tag.
	 */
	private OnClickListener itemlistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			((MyNewFriendActivity)getActivity()).getitemClickListener().onClick(v);
			adapter.notifyDataSetChanged();
			Object obItem = v.getTag(R.id.TAG);
			if(obItem instanceof Notice){
				setUserNewmsgLay();
			}else if(obItem instanceof GroupNotice){
				setGroupNewmsgLay();
			}
		}
	};
	private boolean user_getted =false;
	private boolean group_getted =false;


	/**
	 * Only the team tab marks applications read when it becomes current.
	 */
	public void setCurrentSel() {
		if(type==1){
			set_groupnotice_read();
		}

	}
	/**
	 * Runs only after both sources have answered. It swaps the progress bar for the list and
	 * rebuilds applicationList with friend notices, then team applications. A sort runs when there
	 * are two or more entries.
	 */
	private    void checkAllGeted() {
		if(user_getted&&group_getted){
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			newfriendlistview.setEmptyView(emptyView);
			layout.refreshSuccess();
			applicationList.clear();
			if(friendList.size()>0){
				applicationList.addAll(friendList);
			}
			if(groupList.size()>0){
				applicationList.addAll(groupList);
			}
			if(applicationList.size()>1){
				Collections.sort(applicationList, comparator_time);
			}

			newfriendlistview.loadmoreSuccess();
			newfriendlistview.setLoadmoreable(false);
			setAdapter();
		}
	}

	/**
	 * The first call builds the adapter over applicationList and attaches every row listener;
	 * later calls only notify, since the list object is shared.
	 */
	private void setAdapter(){
		if(adapter==null){
			adapter = new NewFriendNoticeListAdapter(getActivity(), applicationList,newfriendlistview);
			adapter.setnote_names(note_names);
			newfriendlistview.setAdapter(adapter);
			adapter.setAgreeListener(agresslistener);
			adapter.setInvitelistener(invitelistener);
			adapter.setAddfriendlistener(addFriendlistener);
			adapter.setItemClickListener(itemlistener);

		}else {
			adapter.notifyDataSetChanged();
		}
	}

	// Sorts newest first by create time
	private  Comparator<Object> comparator_time=new Comparator<Object>() {
		// Compares create_time as strings, so the order is lexicographic. With lhs "100" and rhs
		// "200" it returns 1, placing the "200" entry first. Objects of neither type count as "",
		// which sorts after any non-empty time.
		@Override
		public int compare(Object lhs, Object rhs) {
			String time1 = "";
			String time2 = "";
			if (lhs instanceof Notice) {
				time1 = ((Notice) lhs).getcreate_time();
			}else if (lhs instanceof GroupNotice) {
				time1 = ((GroupNotice) lhs).getcreate_time();
			}
			if (rhs instanceof Notice) {
				time2 = ((Notice) rhs).getcreate_time();
			}else if (rhs instanceof GroupNotice) {
				time2 = ((GroupNotice) rhs).getcreate_time();
			}
			if (time2.compareTo(time1) > 0) {
				return 1;
			} else if (time2.compareTo(time1) == 0) {
				return 0;
			} else {
				return -1;
			}
		}
	};

}
