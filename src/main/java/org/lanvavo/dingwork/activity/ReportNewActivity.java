/*
 * Hosts an H5 work-report page in this web screen and answers the page's bridge calls about who
 * receives or is copied on a report. The page address comes from the intent or from report_type,
 * and onH5StartGiveParams hands the page its start data, including a default receiver. That
 * default is read from DefaultChoosedUserDBClient rows and from preference keys built from myId
 * and BIGTYPE. Those same rows and keys are written when the user picks a receiver in
 * onActivityResult. Picker activities are started with request codes 11 (copy list) and 12 (one
 * receiver), and their results go back to the page through the jsApi completion handlers. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package org.lanvavo.dingwork.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.DefaultChoosedUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.DefaultChoosedUser;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.util.PreferenceUtil;

public class ReportNewActivity extends CommonWebActivity {
	/**
	 * Category tag for this screen, used both as the DefaultChoosedUserDBClient type and as part
	 * of the preference keys myId+BIGTYPE and myId+BIGTYPE+groupId.
	 */
	private final static String BIGTYPE = "Report";
	
	private TextView title;
	private ImageButton left;
	
	private SimpleUser user;
	private Group groupinfo;
	private String titleStr;
	/**
	 * Report kind 0 to 4; it selects the page file, the fallback title and the column under which
	 * a default receiver is stored.
	 */
	private int report_type;
	/**
	 * When this is "1" or "4", the default receiver sent to the page is the intent's user and
	 * groupinfo, not a stored choice.
	 */
	private String entry;
	private String contentstr;
	private BroadcastReceiver mReceiver ;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	private DefaultChoosedUserDBClient dbClient;
	private ArrayList<NoteName>  note_names;
	private String myId;

	private boolean from_widget;

	private boolean from_notification;
    private AllUserDBClient allUserDBClient;
    private GroupListDBClient mGroupClient;
    /**
     * Receiver chosen through the request-12 picker; it is kept out of both the copy list sent to
     * the picker and the candidates loaded by getAllUserTask.
     */
    private DdUser acceptUser;
    /**
     * Kept as a field so the button listeners created in revocationTransferDialog can dismiss it.
     */
    private AlertDialog dlg;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏dialog
        isShowDialog=false;
        uploadFileCategory="7";
        registerReloadRecevier();
        // The user database client is scoped to the logged-in user's id, and setDefaultUser and
        // otherMothdForH5 depend on it.
        allUserDBClient=AllUserDBClient.get(mContext, getCurrentUser().getId());
        note_names=getApplicationContext().getnote_names();

        myId=getCurrentUser().getId();
        isRecordEnable = BaseUtil.isHasRecordPermission(this);
    }
    
	/**
	 * Listens for two local actions. The close action finishes this screen through the overridden
	 * finish(), so a draft save can still defer it. The reload action reloads only when the
	 * current url contains the broadcast's reloadurl, and it is ignored when that extra is empty.
	 */
	private void registerReloadRecevier() {
		mFilter=new IntentFilter("org.lanvavo.dingwork.approve.h5.reload");
		mFilter.addAction("org.lanvavo.dingwork.closelastpage");
		mReceiver=new BroadcastReceiver(){

			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action=intent.getAction();
				if("org.lanvavo.dingwork.closelastpage".equals(action)){
					ReportNewActivity.this.finish();
				}else if("org.lanvavo.dingwork.approve.h5.reload".equals(action)){
					String tempUrl=intent.getStringExtra("reloadurl");
					if(isNull(tempUrl)){
						return;
					}
					if(url.contains(tempUrl)){
						reloadUrl();
					}
				}
			}};
		broadcastManager=LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
	}
	
	/**
	 * Maps report_type to a page file and builds its full address, e.g. 2 gives week.html. Any
	 * value outside 0 to 4 keeps the common.html default.
	 */
	private String getH5FulHttpUrlFromtype(int type) {
		String result="common.html";
		switch (type) {
		case 0:
			result="common.html";
			break;
		case 1:
			result="day.html";
			break;
		case 2:
			result="week.html";
			break;
		case 3:
			result="month.html";
			break;
		case 4:
			result="plan.html";
			break;
		}
		return H5UrlFactory.getH5ReportFullHttpUrl(result);
	}
	
    /**
     * Opens a page requested by H5, using the "isfinish" flag, which defaults to "1" when absent.
     * "0" stacks a new instance of this screen, "1" swaps this screen for the report info screen,
     * and "2" broadcasts the relative url and then closes this screen. Any other value does
     * nothing.
     */
    protected void h5openWebView(JSONObject obj) {
		try {
			String u=obj.getString("url");//相对地址
			String isFinish="1";
			if(obj.has("isfinish")){
				isFinish=obj.getString("isfinish");
			}
			String fullU=H5UrlFactory.getH5ReportDetailFullHttpUrl(u);
			if(isFinish.equals("0")){
				Intent intent=new Intent(this,ReportNewActivity.class);
				intent.putExtra("weburl", fullU);
				startActivity(intent);
			}else if(isFinish.equals("1")){
				Intent intent=new Intent(this,ReportInfoNewActivity.class);
				intent.putExtra("weburl", fullU);
                intent.putExtra("from", "ReportNewActivity");
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}else if(isFinish.equals("2")){
				sendReloadUrlBroadcast(u);
				//延时关闭本页面
				title.postDelayed(new Runnable(){

					@Override
					public void run() {
						finish();
					}
				}, 500);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}        
    }
    
	@Override
	public void closeCurrentActivity() {
		finish();
	}


    
	/**
	 * Returning true tells the caller that the back key was handled here; closing goes through
	 * finish(), which may be deferred.
	 */
	protected boolean onKeyBack(){
    	checkfinish();
		return true;
    }
    
	private void checkfinish() {
		finish();
	}
	    
	/**
	 * Reads the launch extras. The group passed in is replaced by its row from the local group
	 * table. A group whose company_id is set and not "0" is replaced again by the company's row.
	 * If that row has no nickname, it is fetched once more by its own group id. Any select
	 * returning null leaves groupinfo null, and a null group then yields empty team fields later
	 * on.
	 */
	@Override
	protected void getExras() {
		mGroupClient=GroupListDBClient.get(this);
		titleStr=getIntent().getStringExtra("title");
		entry=getIntent().getStringExtra("entry");
		contentstr=getIntent().getStringExtra("contentstr");
		report_type=getIntent().getIntExtra("report_type",0);
		
		groupinfo=getIntent().getParcelableExtra("groupinfo");
		if(groupinfo!=null){
			groupinfo=mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId());
			if(groupinfo != null) {
				String cid=groupinfo.getCompany_id();
				if(!isNull(cid)&& !cid.equals("0")){
					groupinfo=mGroupClient.select(cid, getCurrentUser().getId());
				}
				if(groupinfo != null && isNull(groupinfo.getNickname())){
					groupinfo=mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId());
				}
			}
		}
		
		user = getIntent().getParcelableExtra("user");
		url=getIntent().getStringExtra("weburl");
		titleStr = getIntent().getStringExtra("title");
		//获得完整地址
		if(isNull(url)){
			url=getH5FulHttpUrlFromtype(report_type);
		}
		
		from_widget = getIntent().getBooleanExtra("from_widget", false);
		from_notification = getIntent().getBooleanExtra("from_notification", false);
	}
    
	@Override
	protected void findView() {
		super.findView();
		title=(TextView) findViewById(R.id.text_title);
		left=(ImageButton) findViewById(R.id.button_title_left);
	}
	
	/**
	 * A title given in the intent takes precedence; the page's own title is shown only when none
	 * was passed.
	 */
	@Override
	protected void setTitleFromH5(String title1) {
    	if(true==isNull(titleStr)){
    		title.setText(title1);
    	}
	}
	
	@Override
	protected void h5createAppreveParams() {
		onH5StartGiveParams();
	}

	/**
	 * Builds the start JSON for the page: contentstr, workgroup_id, entry, userId and defaultUser.
	 * defaultUser is a JSON array string holding a person object and a team object, or "" when
	 * there is no default. The same logic is repeated under h5GetDefaultPeople, so the two must be
	 * changed together.
	 */
	@Override
	protected void onH5StartGiveParams(){
		
		JSONObject jsonobj=new JSONObject();
		try {
			jsonobj.put("contentstr", contentstr);
			jsonobj.put("workgroup_id", groupinfo==null?"":groupinfo.getGroup_id());
			jsonobj.put("entry", entry);
			jsonobj.put("userId", getCurrentUser().getId());
			if("1".equals(entry)||"4".equals(entry)){
				JSONArray arr=new JSONArray();
				JSONObject from_json = new JSONObject();
				JSONObject from_group = new JSONObject();
			try {
				String from_user_id = user.getClient_id();
				String from_user_name = user.getNickname();
				// A stored note name replaces the nickname for the matching uid; the first match
				// wins.
				if(note_names!=null&&note_names.size()>0){
					for(NoteName name:note_names){
						if(name.getuid().equals(from_user_id)){
							from_user_name=name.getnote_name();
							break;
						}
					}
				}
				from_json.put("personName", from_user_name);
				from_json.put("personId", from_user_id);
				
				// The team name prefers the short name and falls back to the nickname.
				String sname=groupinfo==null?"":groupinfo.getShort_name();
				if(isNull(sname)){
					from_group.put("teamName", groupinfo==null?"":groupinfo.getNickname());
				}else{
					from_group.put("teamName", sname);
				}
				from_group.put("workgroup_id", groupinfo==null? "" : groupinfo.getGroup_id());
				
				arr.put(from_json);
				arr.put(from_group);
			
				jsonobj.put("defaultUser", arr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}else{
				//首先根据普通汇报开关的值判断是否需要默认选择默认人，-1不需要默认选择
        		if(PreferenceUtil.getIntWithDefault(mContext,myId+BIGTYPE,-1)==-1){
        			//没有默认人
        			jsonobj.put("defaultUser", "");
        		}else{//获取默认人
        			if(groupinfo!=null){
        				// Looks for a receiver stored for this group and this report type first.
        				List<DefaultChoosedUser> userList=DefaultChoosedUserDBClient.select(myId,BIGTYPE,groupinfo.getGroup_id(),String.valueOf(report_type));
        				if(userList==null||userList.size()==0){//说明没有选择默认人，可能选择了其他类型的人
        					// If none is stored, the last report type used in this group is tried
        					// instead. For example, a receiver picked for a weekly report (2) in
        					// group G is offered when a daily report (1) is opened for G.
        					int type=PreferenceUtil.getIntWithDefault(mContext,myId+BIGTYPE+groupinfo.getGroup_id(),-1);
        					if(type==-1){//没选择过
        						jsonobj.put("defaultUser", "");
        					}else{
        						List<DefaultChoosedUser> typeList=DefaultChoosedUserDBClient.select(myId,BIGTYPE,groupinfo.getGroup_id(),String.valueOf(type));
        	        			jsonobj.put("defaultUser", setDefaultUser(typeList));
        					}
        				}else{
        					jsonobj.put("defaultUser", setDefaultUser(userList));	
        				}
        			}else{//没有公司id
        				jsonobj.put("defaultUser", "");
        			}
        		}
			}
			setH5StartParams(jsonobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
    
    /**
     * Turns stored choices into the page's defaultUser string. Only the last row counts, and it is
     * used only if that user is still among the members of its group in the local user table.
     * Otherwise the last report type recorded for that group is tried once. Empty input, an empty
     * member list or no match all give "".
     */
    private String setDefaultUser(List<DefaultChoosedUser> userList) {
    	if(userList!=null&&userList.size()!=0){//有默认人
			DefaultChoosedUser user=userList.get(userList.size()-1);
			String defulatUserId=user.getUserId();
			ArrayList<SimpleUser> aus=allUserDBClient.getGroupUers_s(getCurrentUser().getId(), user.getGroupId());
			if(aus!=null&&aus.size()!=0){
				String json=groupHasCurrentUser(aus,defulatUserId, user);
				if(json.equals("")){//说明群里不存在已经选择的人
					int type=PreferenceUtil.getIntWithDefault(mContext,myId+BIGTYPE+user.getGroupId(),-1);
					if(type==-1){//没选择过
						return "";
					}else{
						List<DefaultChoosedUser> typeList=DefaultChoosedUserDBClient.select(myId,BIGTYPE,groupinfo.getGroup_id(),String.valueOf(type));
						if(typeList!=null&&typeList.size()!=0){
							DefaultChoosedUser duser=typeList.get(typeList.size()-1);
							String duid=duser.getUserId();
		        			return groupHasCurrentUser(aus,duid, duser);
						}else{
							return "";
						}
					}
				}else{//说明群里存在已经选择的人
					return json;
				}
			}
		}
		return "";
    }
    
    /**
     * Scans the members linearly by client id. On a hit it returns "[{personName, personId},
     * {teamName, workgroup_id}]", using the note name if one exists and the group name and id
     * stored with the choice; otherwise it returns "".
     */
    private String groupHasCurrentUser(ArrayList<SimpleUser> aus,String userId, DefaultChoosedUser user) {
			boolean hasUser = false;
			for (int i = 0; i < aus.size(); i++) {
				if(aus.get(i).getClient_id().equals(userId)){
					hasUser = true;
					break;
				}
			}
			if(hasUser){//群里有默认人
			JSONArray arr=new JSONArray();
			JSONObject json=new JSONObject();
			JSONObject gjson=new JSONObject();
			try {
				String userName=user.getUserName();
				if(note_names!=null&&note_names.size()>0){
					for(NoteName name:note_names){
						if(name.getuid().equals(userId)){
							userName=name.getnote_name();
							break;
						}
					}
				}
				json.put("personName", userName);
				json.put("personId", userId);
				gjson.put("teamName", user.getGroupName());
				gjson.put("workgroup_id", user.getGroupId());
				
				arr.put(json);
				arr.put(gjson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return arr.toString();
		}else{//说明群里不存在已经选择的人
			return "";
		}
	}

	/**
	 * Dispatches named bridge calls from the page. The two picker calls send their answers later,
	 * from onActivityResult, through the matching completion handler.
	 */
	@Override
	public void otherMothdForH5(String methodName, JSONObject jsonObject) {
		if("chooseManyPersons".equals(methodName)){
			try {
				//从页面拿到groupid,然后获取到公司下的所有人dduser数据，调用选人界面
				String groupid=getJsonStr(jsonObject, "groupid");
				if(isNull(groupid) && groupinfo != null){
					groupid = groupinfo.getGroup_id();
				}
				
				//已经选中的人
				ArrayList<String> selonesList=new ArrayList<String>();
				if(jsonObject.has("selones")){
					Object tempObject = jsonObject.get("selones");
					if(JSONArray.class.isInstance(tempObject)){
						JSONArray selones=(JSONArray) tempObject;
						for (int i = 0; i < selones.length(); i++) {
							JSONObject json=selones.getJSONObject(i);
							String uid=json.getString("uid");
							selonesList.add(uid);
						}
					}
				}
				
				//不能被选中的人
				ArrayList<String> cannotshowsList=new ArrayList<String>();
				// Uids the page marks as not selectable become the picker's filter list.
				if(jsonObject.has("cannotshows")){
					Object tempObject = jsonObject.get("cannotshows");
					if(JSONArray.class.isInstance(tempObject)){
						JSONArray cannotshows=(JSONArray) tempObject;
						for (int i = 0; i < cannotshows.length(); i++) {
							JSONObject json=cannotshows.getJSONObject(i);
							String uid=json.getString("uid");
							cannotshowsList.add(uid);
						}
					}
				}
				
				//已经动态添加过的人
				ArrayList<DdUser> choosedList=new ArrayList<DdUser>();
				// Entries already on the page are loaded as DdUser preselections from the local
				// user table, skipping the chosen receiver so that it cannot also be copied.
				if(jsonObject.has("choosed")){
					Object tempObject = jsonObject.get("choosed");
					if(JSONArray.class.isInstance(tempObject)){
						JSONArray choosedarr=(JSONArray) tempObject;
						for (int i = 0; i < choosedarr.length(); i++) {
							JSONObject json=choosedarr.getJSONObject(i);
							String uid=get(json,"personId");
							if(acceptUser==null || !uid.equals(acceptUser.getUid())){
								OneUser user=allUserDBClient.getOnesUer(getCurrentUser().getId(),uid);
				                DdUser u=new DdUser(user.getUid(), user.getNickname(),user.getAvatar());
								choosedList.add(u);
							}
						}
					}
				}
				
				selMany(groupid,cannotshowsList,choosedList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if("chooseSomeone".equals(methodName)){
			// Both fields default to empty; if parsing fails, selOne still runs with what was read
			// so far.
			String groupid = "",post_uid="";
			try {
				if(jsonObject.has("groupid")){
					groupid = jsonObject.getString("groupid");
				}
				if(jsonObject.has("post_uid")){
					post_uid=jsonObject.getString("post_uid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			selOne(groupid,post_uid);
		}else if("h5RevocationTransferDialog".equals(methodName)){
			revocationTransferDialog(jsonObject);
		}else if("h5GetDefaultPeople".equals(methodName)){
			// Same default-receiver computation as onH5StartGiveParams, but the result is returned
			// through the h5GetDefaultPeople completion handler. Nothing is sent when that handler
			// is null.
			JSONObject jsonobj=new JSONObject();
			try {
				if("1".equals(entry)||"4".equals(entry)){
					JSONArray arr=new JSONArray();
					JSONObject from_json = new JSONObject();
					JSONObject from_group = new JSONObject();
				try {
					String from_user_id = user.getClient_id();
					String from_user_name = user.getNickname();
					if(note_names!=null&&note_names.size()>0){
						for(NoteName name:note_names){
							if(name.getuid().equals(from_user_id)){
								from_user_name=name.getnote_name();
								break;
							}
						}
					}
					from_json.put("personName", from_user_name);
					from_json.put("personId", from_user_id);
					
					String sname=groupinfo==null?"":groupinfo.getShort_name();
					if(isNull(sname)){
						from_group.put("teamName", groupinfo==null?"":groupinfo.getNickname());
					}else{
						from_group.put("teamName", sname);
					}
					from_group.put("workgroup_id", groupinfo==null? "" : groupinfo.getGroup_id());
					
					arr.put(from_json);
					arr.put(from_group);
				
					jsonobj.put("defaultUser", arr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}else{
					//首先根据普通汇报开关的值判断是否需要默认选择默认人，-1不需要默认选择
	        		if(PreferenceUtil.getIntWithDefault(mContext,myId+BIGTYPE,-1)==-1){
	        			//没有默认人
	        			jsonobj.put("defaultUser", "");
	        		}else{//获取默认人
	        			if(groupinfo!=null){
	        				List<DefaultChoosedUser> userList=DefaultChoosedUserDBClient.select(myId,BIGTYPE,groupinfo.getGroup_id(),String.valueOf(report_type));
	        				if(userList==null||userList.size()==0){//说明没有选择默认人，可能选择了其他类型的人
	        					int type=PreferenceUtil.getIntWithDefault(mContext,myId+BIGTYPE+groupinfo.getGroup_id(),-1);
	        					if(type==-1){//没选择过
	        						jsonobj.put("defaultUser", "");
	        					}else{
	        						List<DefaultChoosedUser> typeList=DefaultChoosedUserDBClient.select(myId,BIGTYPE,groupinfo.getGroup_id(),String.valueOf(type));
	        	        			jsonobj.put("defaultUser", setDefaultUser(typeList));
	        					}
	        				}else{
	        					jsonobj.put("defaultUser", setDefaultUser(userList));	
	        				}
	        			}else{//没有公司id
	        				jsonobj.put("defaultUser", "");
	        			}
	        		}
				}
				CompletionHandler completeHandler=jsApi.getCompleteHandler_h5GetDefaultPeople();
				if(completeHandler!=null){
					completeHandler.complete(jsonobj.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the multi-select picker (request code 11) for copy recipients. It is limited to 2000
	 * people, preselects choosedList and hides the filtered uids. The candidate list itself is
	 * loaded afterwards by getAllUserTask and published to SelUserDataHolder.
	 */
	private void selMany(String groupid,ArrayList<String> cannotshowsList,
			ArrayList<DdUser> choosedList) {
		// Stores the label text for copy recipients under "tipofnoperson" before the picker opens.
		PreferenceUtil.putString2(mContext, "tipofnoperson", "抄送人");
		Intent intent = new Intent(mContext, SelUserActivity.class);
		intent.putExtra("maxnum", 2000);
		intent.putExtra("sel_group", false);
		intent.putExtra("force_multisel",true);
		intent.putExtra("bottom_in_out",false);
		if(choosedList!=null && choosedList.size()>0){
			intent.putParcelableArrayListExtra("userselList", choosedList);// 抄送人
		}
		if(cannotshowsList!=null&& cannotshowsList.size()>0){
			intent.putStringArrayListExtra("filterUidList", cannotshowsList);
		}
		intent.putExtra("showOnlyNumber",true);
		if(groupinfo!=null){
			intent.putExtra("titlestr",groupinfo.getShort_nameOrNick_name());
		}
		startActivityForResult(intent, 11);
		rightInLeftOut();
		// 获取最新的
		new getAllUserTask().execute(new String[] { groupid });
	}
	
	/** 获取所有联系人任务类 */
	private class getAllUserTask extends AsyncTask<String, Void, Void> {
		private ArrayList<DdUser> dduserList = new ArrayList<DdUser>();
		private String myuid;
		private String groupid;

		@Override
		protected void onPreExecute() {
			// The current user id is captured on the UI thread before the background work starts.
			myuid=getCurrentUser().getId();
		}

		@Override
		protected Void doInBackground(String... params) {
			groupid=params[0];
			AllUserDBClient userclient = AllUserDBClient.get(mContext, myuid);
			dduserList = userclient.getGroupUers_dd(myuid,groupid);
			// 除去自己
			if (dduserList != null)
				for (Iterator<DdUser> iterator = dduserList.iterator(); iterator
						.hasNext();) {
					DdUser user1 = iterator.next();
					if (user1.getUid().equals(getCurrentUser().getId())) {
						iterator.remove();
					} else if(acceptUser != null && user1.getUid().equals(acceptUser.getUid())){
						//移除接收人
						iterator.remove();
					}
				}
			//添加字母索引
            if(dduserList!=null&&dduserList.size()>0){
            	String name;
            	for(DdUser user:dduserList){
            		// Only users without an index letter get one, taken from the remark when
            		// present and otherwise from the nickname.
            		if(isNull(user.getLetter())){
	            		if(!isNull(user.getRemark())){
	            			name=user.getRemark();
	            		}else{
	            			name=user.getNickname();
	            		}
	            		user.setLetter(BaseUtil.getLetter(name));
            		}
            	}
            }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so the holder is written only after the whole list has been
			// filtered and indexed.
			SelUserDataHolder.getInstance().setData(new ArrayList<DdGroup>(), dduserList);
		}
	}
	
	/**
	 * Picks one receiver with request code 12. Without a group, a group picker opens so the user
	 * can choose group members. With a group, a single-choice member picker opens that hides the
	 * current user and the page's post_uid.
	 */
	private void selOne(String groupid,String approve_uid) {
		PreferenceUtil.putString2(mContext, "tipofnoperson", "接收人");
		if(groupinfo==null){
			Intent intent = new Intent(ReportNewActivity.this,
					SelGroupActivity.class);
			intent.putExtra("fromtype", "choosegroupmember");
			intent.putExtra("noDepartment", true);
			startActivityForResult(intent, 12);
		}else{
			Intent intent = new Intent(ReportNewActivity.this,
					SelMemberFragmentActivity.class);
			intent.putExtra("list_type",1);
			intent.putExtra("choiceType",1);
			// The initial capacity is only a hint; the list grows when post_uid is added.
			ArrayList<String> alist=new ArrayList<String>(1);
			alist.add(getCurrentUser().getId());
			if(!isNull(approve_uid)){
				alist.add(approve_uid);
			}
			intent.putStringArrayListExtra("filterUidList",alist);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("only_group", true);
			startActivityForResult(intent, 12);
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Copy-list result: each selected user becomes {personName, personId}, with note names
		// replacing nicknames. An empty selection sends "[]". A null intent returns without
		// answering the page.
		if (requestCode == 11) {
			if (data == null)
				return;
			JSONArray arr = new JSONArray();
			ArrayList<DdUser> sel_users = data
					.getParcelableArrayListExtra("sel_users");
			// If this screen had no group, it adopts the group the picker returned.
			if (groupinfo == null) {
				groupinfo = data
						.getParcelableExtra("groupinfo");
			}

			if (sel_users != null && sel_users.size() > 0) {
				for(int i=0;i<sel_users.size();i++){
					DdUser user1 = sel_users.get(i);
					String id = user1.getUid();
					String name = user1.getNickname();
					if(note_names!=null&&note_names.size()>0){
						for(NoteName note_name:note_names){
							if(note_name.getuid().equals(id)){
								name=note_name.getnote_name();
								break;
							}
						}
					}
					JSONObject json=new JSONObject();
					try {
						json.put("personName", name);
						json.put("personId", id);
						arr.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String json=arr.toString();
				jsApi.getCompleteHandler_chooseManyPersons().complete(json);
				
			} else {
				String json="[]";
				jsApi.getCompleteHandler_chooseManyPersons().complete(json);
			}
		}
		// Receiver result: only the first returned user is used.
		if (requestCode == 12) {
			if (data == null)
				return;
			ArrayList<SimpleUser> users = data
					.getParcelableArrayListExtra("add_users");
			if(groupinfo==null){
				groupinfo = data.getParcelableExtra("groupinfo");
			}
			if (users != null && users.size() > 0) {
				SimpleUser acceptUserTemp=users.get(0);
				String jsonid = acceptUserTemp.getClient_id();
				String name = acceptUserTemp.getNickname();
				if(acceptUserTemp!=null){
					// Remembering the receiver here lets later copy-list calls exclude it.
					acceptUser=new DdUser(acceptUserTemp.getClient_id(),acceptUserTemp.getNickname(),acceptUserTemp.getAvatar());
				}
				if(note_names!=null && note_names.size()>0){
					for(NoteName note_name:note_names){
						if(note_name.getuid().equals(jsonid)){
							name = note_name.getnote_name();
							break;
						}
					}
				}
				String gid=groupinfo.getGroup_id();
				String gname=groupinfo.getShort_name();
				if(isNull(gname)){
					gname=groupinfo.getNickname();
				}
				//将选择的接收人，保存在数据库中
				if(PreferenceUtil.getIntWithDefault(mContext,myId+BIGTYPE,-1)==-1){
					DefaultChoosedUserDBClient.insert(new DefaultChoosedUser(jsonid, name,gid,gname,BIGTYPE,String.valueOf(report_type),myId));
					//除第一次默认选择默认人之外一直存的值：0
					PreferenceUtil.putInt2(mContext, myId+BIGTYPE, 0);
				}else{
					// Otherwise the row for this user, group and report type is deleted before the
					// insert, keeping one stored receiver per combination.
					List<DefaultChoosedUser> userList=DefaultChoosedUserDBClient.select(myId,BIGTYPE,groupinfo.getGroup_id(),String.valueOf(report_type));
					if (userList!=null&&userList.size()!=0) {
						DefaultChoosedUserDBClient.delete(myId,BIGTYPE,groupinfo.getGroup_id(),String.valueOf(report_type));
					}
					DefaultChoosedUserDBClient.insert(new DefaultChoosedUser(jsonid, name, gid,gname,BIGTYPE,String.valueOf(report_type),myId));
				}
				//特殊情况处理，重要
				PreferenceUtil.putInt2(mContext, myId+BIGTYPE+gid, report_type);
				
				JSONArray arr=new JSONArray();
				JSONObject json=new JSONObject();
				JSONObject gjson=new JSONObject();
				try {
					json.put("personName", name);
					json.put("personId", jsonid);
					if(groupinfo!=null){
						gjson.put("teamName", gname);
						gjson.put("workgroup_id", gid);
					}
					arr.put(json);
					arr.put(gjson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String userJson=arr.toString();
				jsApi.getCompleteHandler_chooseSomeone().complete(userJson);
			}
		}		
	}

	/**
	 * Shows a two-button dialog with the page's message. "cancel" or "ok" is sent back through the
	 * h5RevocationTransferDialog handler, and the dialog is dismissed first in both cases. A
	 * missing "message" leaves the text unset.
	 */
	private void revocationTransferDialog(JSONObject obj) {
		dlg = new android.support.v7.app.AlertDialog.Builder(this).create();
		// show() comes before setContentView so that the dialog's window exists when its content
		// is replaced by dialog_my.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		title.setText("");
		try {
			msg.setText(obj.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("cancel");
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("ok");
			}
		});
	}

	/**
	 * The back button in the title bar shares the hardware back path.
	 */
	@Override
	protected void setListener() {
    	if(false==isNull(titleStr)){
    		title.setText(titleStr);
    	}
    	
    	left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onKeyBack();
			}
		});
    }
	/**
	 * After a failed load the title falls back to the report type name, e.g. report_type 3 shows
	 * 月报. Unknown types show 汇报.
	 */
	@Override
    protected void loadUrlFailed() {
    	super.loadUrlFailed();
    	title.setText(getTitleStr());
    }
    
	private String getTitleStr() {
		String result="汇报";
		switch (report_type) {
		case 0:
			result="通用汇报";
			break;
		case 1:
			result="日报";
			break;
		case 2:
			result="周报";
			break;
		case 3:
			result="月报";
			break;
		case 4:
			result="进度汇报";
			break;
		}
		return result;
	}
	
	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(broadcastManager!=null){
			broadcastManager.unregisterReceiver(mReceiver);
		}
	}
    
    protected void reloadUrl() {
		// A null url loads "" rather than passing null on.
		String httpUrl = url == null ? "" : url;
		loadUrl(httpUrl);
	}
    
    /**
     * If callH5DraftCache() returns true, the screen stays open and isNeedFinish is set; otherwise
     * it closes at once. Every close in this class goes through here.
     */
    @Override
    public void finish() {
    	if(!callH5DraftCache()){
    		super.finish();
    	}else{
    		isNeedFinish=true;
    	}
    };
    
    /**
     * Rewrites one request before forwarding it. For add_workreport_v2, a workgroup_id whose local
     * row has group_type 1 is replaced by that row's company id. The receiver and copy uids are
     * joined, e.g. "a" and "b,c" give "a,b,c", and passed to save_work_chang_db. Any exception is
     * swallowed, and the finally block still forwards args whether or not the rewrite finished.
     */
    protected void h5NetRequest(JSONObject args) {
    	try {
    		//特殊处理,不改变h5的方法
        	if(args.has("method")){
        		String method=args.getString("method");
        		if("system_service.php?action=add_workreport_v2".equals(method)){
            		//获取args
            		JSONObject argsJson = args.getJSONObject("args");
            		String groupid=argsJson.getString("workgroup_id");
            		//判断groupid时公司还是群组
            		Group g=GroupListDBClient.get(mappContext).select(groupid, getCurrentUser().getId());
            		if(g.getGroup_type()==1){//公司
            			//替换
            			argsJson.put("workgroup_id", g.getCompany_id());
            			// The edited args object is stored back under "args" so the forwarded
            			// request carries the company id.
            			args.put("args", argsJson);
            		}
            		//存储数据
            		String receuid=argsJson.getString("receive_uid");
            		String copyuid=argsJson.getString("copy_to_uid");
            		String alluid="";
            		if(isNull(copyuid)){
            			alluid=receuid;
            		}else{
            			alluid=receuid+","+copyuid;
            		}
            		getApplicationContext().save_work_chang_db(alluid);
        		}
        	}
		} catch (Exception e) {
		}finally{
    	super.h5NetRequest(args);
		}
    }
}
