/*
 * Shows an approval detail page in the inherited web view and answers that page's bridge calls
 * with native screens and dialogs. getExras builds the page URL from an approval id or a weburl
 * extra and appends copy_from_uid and from_todo query flags. A local broadcast whose reloadurl is
 * part of the current url reloads the page. Pick requests start SelMemberFragmentActivity with
 * request code 11, 12 or 13, and onActivityResult turns the chosen users into JSON for the
 * matching jsApi completion handler. On the first resume, system task messages about this approval
 * are deleted and a read broadcast is sent.
 */
package org.lanvavo.dingwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.StringUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.ActivityRegistry;
import xtom.frame.util.PreferenceUtil;

public class ApproveDetailOldActivity extends CommonWebActivity {

	private TextView title;
	private ImageButton left;
	/**
	 * Set from intent extras in getExras. With from_widget, they decide in checkfinish whether a
	 * first page must be opened before this screen closes.
	 */
	private boolean from_notification;
	private boolean from_widget;
	/**
	 * Also passed on to any detail or send screen that h5openWebView opens with isfinish 0, so the
	 * flag carries down the chain.
	 */
	private boolean from_todo;
	/**
	 * Approval id as text. It comes from an int extra when that is nonzero, else from a string
	 * extra of the same key. It drives the detail URL, the unread cleanup and back navigation.
	 */
	private String approve_id;
	/**
	 * Holds the most recently shown dialog. universalPopup and revocationTransferDialog share it,
	 * and request 13 in onActivityResult dismisses it after a person is picked.
	 */
	private AlertDialog dlg;
	/**
	 * Type from the last universal popup. It is echoed back to the page in the cancel reply and in
	 * the request-13 reply.
	 */
	private String typeMessage;
	
	private String copy_from_uid;
	/**
	 * Set on the first onResume, so the unread cleanup and read broadcast run once per instance.
	 */
	private boolean first_cleanedmsg = false;
	private boolean msgcleaned = false;
	/**
	 * Starts empty; getExras replaces it with the from extra, which may be null.
	 */
	private String from = "";
	private String approve_status;
	
	private AllUserDBClient allUserDBClient;
	/**
	 * Per-user display-name overrides. When a picked user's uid matches an entry, its note name
	 * replaces the nickname sent to the page.
	 */
	private ArrayList<NoteName> note_names;
	/**
	 * Group looked up by the last single-person pick. onActivityResult reads it for request 12 to
	 * add teamName and workgroup_id.
	 */
	private Group groupinfo;
	
	/**
	 * Reply flag for the universal popup. The left button sets 1 and replies at once; the right
	 * button sets 0 and the reply waits for a person pick (request 13).
	 */
	private String agree = "0";
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private String titleStr;
	/**
	 * Set from the approve_type field of a request-2000 server reply when the page was built from
	 * an approval id. showGuideDialog returns early for type 9.
	 */
	private String approvetype = null;
	/**
	 * True when no weburl extra was passed, i.e. the page URL comes only from the approval id.
	 */
	private boolean bapprove_detail = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		uploadFileCategory="6";	//上传文件 类型 审批
		
		// The receiver stays registered until onDestroy unregisters it.
		registerReloadRecevier();
		
		allUserDBClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		note_names = getApplicationContext().getnote_names();
		//通知上个界面关闭
		if(!isNull(from) && from.equals("SendApproveNewActivity")){
			sendCloseLastPageBroadcast();
		}
	}
	
	/**
	 * Listens on a local broadcast action. The sender passes reloadurl, and the page reloads only
	 * when the current url contains it as a substring, so a short fragment can match several
	 * pages.
	 */
	private void registerReloadRecevier() {
		mFilter = new IntentFilter("org.lanvavo.dingwork.approve.h5.reload");
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String reloadurl = intent.getStringExtra("reloadurl");
				if(!isNull(reloadurl) && url.contains(reloadurl)){
					reloadUrl();
				}
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver,
				mFilter);
	}

	/**
	 * Opens a URL the page asks for; isfinish picks the behaviour and is 1 when absent. Example: 0
	 * with type 1 opens SendApproveNewActivity; 0 with a URL containing v8/auto/automaticdeal.html
	 * opens CommonWebActivity with the first group_id query value; any other 0 stacks a new detail
	 * screen. 1 replaces this screen, 2 broadcasts a reload and closes it, and any other value
	 * does nothing.
	 */
	@Override
	protected void h5openWebView(JSONObject obj) {
		try {
			String urltemp = obj.getString("url");
			String isfinish;
			if(obj.has("isfinish")){
				isfinish = obj.getString("isfinish"); //isfinish可以是0 1或者2 
			}else{
				isfinish = "1";
			}
			// Each branch except isfinish 2 uses the rewritten URL. That branch broadcasts the
			// original url value from obj.
			urltemp = H5UrlFactory.getH5ApproveOldHttpUrl(urltemp);
			if(isfinish.equals("0")){
				//只有type=1时候才需要走sendapprove
				if(obj.has("type") && obj.getString("type").equals("1")){
					startActivity(new Intent(this, SendApproveNewActivity.class)
					.putExtra("weburl", urltemp).putExtra("from_todo", from_todo));
				}else{
					if(urltemp.contains("v8/auto/automaticdeal.html")){
						Intent intent = new Intent(this, CommonWebActivity.class);
						String group_id=null;
						Map<String, List<String>> params = StringUtil.getQueryParams(urltemp);
						if(params.containsKey("group_id")){
							// Only the first group_id value is used. If the key is missing,
							// group_id stays null and is still put as an extra.
							group_id=params.get("group_id").get(0);
						}
						intent.putExtra("group_id", group_id);
						intent.putExtra("weburl", urltemp);
						startActivity(intent);
					}else{
						startActivity(new Intent(this, ApproveDetailOldActivity.class)
						.putExtra("weburl", urltemp).putExtra("from_todo", from_todo));
					}
				}
				
			}else if(isfinish.equals("1")){
				startActivity(new Intent(this, ApproveDetailOldActivity.class)
				.putExtra("weburl", urltemp));
				// finish comes after startActivity, so the new detail screen takes this one's
				// place.
				finish();
			}else if(isfinish.equals("2")){
				//通知上一个界面重新load
				sendReloadUrlBroadcast(obj.getString("url"));
				// finish runs 500 ms later, posted on the title view, rather than at once; title
				// must already be set by findView.
				title.postDelayed(new Runnable() {
					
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
	protected void onH5StartGiveParams() {

	}
	
	@Override
	public void closeCurrentActivity() {
		finish();
	}
	
	/**
	 * Returning true marks the back key as handled; closing goes through checkfinish instead.
	 */
	@Override
	protected boolean onKeyBack() {
		checkfinish();
		return true;
	}

	/**
	 * When the screen was opened by id from a widget or notification and no FirstPageActivity is
	 * in the registry, it starts FirstPageActivity before finishing. In every other case it only
	 * finishes.
	 */
	private void checkfinish(){
		//如果是由于小部件推送或通知打开的只显示当前activity的话
    	if( !TextUtils.isEmpty(approve_id) && (from_widget || from_notification)){
    		Activity tempactivity = ActivityRegistry.findActivity(FirstPageActivity.class);
    		if(tempactivity == null){
    			Intent intent = new Intent(mContext,FirstPageActivity.class);
    			startActivity(intent);
    			finish();
    			return;
    		}
    	}
    	finish();
	}
	
	/**
	 * Replaces url with the page-supplied one and reloads. A missing url key throws JSONException,
	 * which is swallowed, so url and the page stay unchanged.
	 */
	@Override
	protected void changeUrlAndReload(JSONObject obj){
		try {

			url = obj.getString("url");
			reloadUrl();
		} catch (JSONException e) {
		}
	}

	/**
	 * An approval id wins over weburl: a nonempty id replaces url with
	 * laodetail.html?commonid=<id> passed through H5UrlFactory. Both flags are then appended with
	 * '&'. Example: approve_id 42, no copy uid, from_todo true gives the factory URL for
	 * laodetail.html?commonid=42 followed by &copy_from_uid=0&from_todo=1.
	 */
	@Override
	protected void getExras() {
		url = getIntent().getStringExtra("weburl");
		titleStr = getIntent().getStringExtra("title");
		from_todo= getIntent().getBooleanExtra("from_todo", false);
		// An int extra of 0 counts as absent and falls back to the string extra.
		int approve_idtemp = getIntent().getIntExtra("approve_id", 0);
		if(approve_idtemp != 0){
			approve_id = String.valueOf(approve_idtemp);
		}else{
			approve_id = getIntent().getStringExtra("approve_id");
		}
		// Checked before approve_id replaces url, so the flag records whether a weburl extra was
		// given.
		if(isNull(url)){
			bapprove_detail = true;
		}
		copy_from_uid = getIntent().getStringExtra("copy_from_uid");
		if(!TextUtils.isEmpty(approve_id)){
			url = "laodetail.html?commonid="+approve_id;
			url = H5UrlFactory.getH5ApproveOldHttpUrl(url);
		}
		// When isNull reports no copy uid, 0 is sent so the page always receives the parameter.
		if(!isNull(copy_from_uid)){
			url += "&copy_from_uid="+copy_from_uid;
		}else{
			url += "&copy_from_uid=0";
		}
		
		if(from_todo){
			url += "&from_todo=1";
		}else{
			url += "&from_todo=0";
		}
		
		
		from_widget = getIntent().getBooleanExtra("from_widget", false);
		from_notification = getIntent().getBooleanExtra("from_notification", false);
		approve_status = getIntent().getStringExtra("approve_status");
		
		
		from = getIntent().getStringExtra("from");
	}
	
	@Override
	protected void findView() {
		super.findView();
		title = (TextView)findViewById(R.id.text_title);
		left = (ImageButton)findViewById(R.id.button_title_left);
	}

	/**
	 * The page's title is shown only when no title extra was passed; an explicit title set in
	 * setListener is kept.
	 */
	@Override
	protected void setTitleFromH5(String title2) {
		if(true==isNull(titleStr)){
			title.setText(title2);
		}
	}

	/**
	 * Dispatches named bridge calls and ignores unknown names. The two pick calls gather ids from
	 * JSON arrays and start the member picker; their answers return through onActivityResult.
	 */
	@Override
	public void otherMothdForH5(String receiveName, JSONObject readableArray) {

		if("chooseManyPersons".equals(receiveName)){
			try {
				String groupid = readableArray.getString("groupid");
				ArrayList<String> havedselids = new ArrayList<String>();//已选择的人id列表
				// Each selones element must hold a uid. A missing one throws, and the catch
				// abandons the whole pick, so the picker never opens.
				if(readableArray.has("selones")){
					Object param = readableArray.get("selones");
					if (param instanceof JSONArray) {
						JSONArray arr = (JSONArray) param;
						for(int i=0;i<arr.length();i++){
							JSONObject obj = arr.getJSONObject(i);
							String id = obj.getString("uid");
							havedselids.add(id);
						}
					}
				}
				
				ArrayList<SimpleUser> havedselsimpleuser = new ArrayList<SimpleUser>();//已选择的用户实体
				if(readableArray.has("choosed")){
					Object param = readableArray.get("choosed");
					if (param instanceof JSONArray) {
						JSONArray arr = (JSONArray) param;
						for(int i=0;i<arr.length();i++){
							JSONObject obj = arr.getJSONObject(i);
							// Each personId is looked up in the local user database to build the
							// SimpleUser list shown as already selected in the picker.
							String personId = get(obj, "personId");
							OneUser user = allUserDBClient.getOnesUer(getCurrentUser().getId(), personId);
							SimpleUser new1 = new SimpleUser(user);
							havedselsimpleuser.add(new1);
						}
					}
				}
				
				selMany(groupid, havedselids, havedselsimpleuser);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if("chooseSomeone".equals(receiveName)){
			try {
				// groupid and post_uid default to empty. A nonempty post_uid is added to the
				// picker's excluded ids in selOne.
				String groupid = "";
				if(readableArray.has("groupid")){
					groupid = readableArray.getString("groupid");
				}
				String post_uid = "";
				if(readableArray.has("post_uid")){
					post_uid =  readableArray.getString("post_uid");
				}
				ArrayList<String> canchooselist = new ArrayList<String>();//可以选择的人id列表
				if(readableArray.has("canchooselist")){
					Object param = readableArray.get("canchooselist");
					if (param instanceof JSONArray) {
						JSONArray arr = (JSONArray) param;
						for(int i=0;i<arr.length();i++){
							JSONObject obj = arr.getJSONObject(i);
							String id = get(obj, "uid");
							canchooselist.add(id);
						}
					}
				}
				selOne(groupid, post_uid, canchooselist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if("h5RevocationTransferDialog".equals(receiveName)){
			revocationTransferDialog(readableArray);
		}else if("h5UniversalPopup".equals(receiveName)){	//弹出框
			universalPopup(readableArray);
		}else if("h5CloseQuestionnaire".equals(receiveName)){
			finish();
		}

	}

	/**
	 * Shows a two-button dialog whose texts come from the page and fall back to the layout's own
	 * when empty. Touching outside does not close it. Cancel replies at once with agree 1. OK
	 * opens a single-person picker for the workgroup_id in extraneousInformation, and the reply is
	 * sent later from onActivityResult for request 13.
	 */
	@Override
	public void universalPopup(JSONObject readableArray){
		String popupMessageTitle = getJsonString(readableArray, "popupMessage");	//弹出框消息标题
		String leftTitle = getJsonString(readableArray, "leftMessage");	//弹出框左按钮
		String rightTitle = getJsonString(readableArray, "rightMessage");	//弹出框右按钮
		typeMessage = getJsonString(readableArray, "typeMessage");	//h5消息类型
		final JSONObject extraneousInformation = getJSONObject(readableArray, "extraneousInformation");	//外部信息
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		// The custom layout is set on the window after show(), so the views below are looked up
		// from that window.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);

		TextView title = (TextView) window.findViewById(R.id.msg);
		if(!isNull(popupMessageTitle)) {
			title.setText(popupMessageTitle);
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		if(!isNull(leftTitle)) {
			cancel.setText(leftTitle);
		}
		TextView ok = (TextView) window.findViewById(R.id.ok);
		if(!isNull(rightTitle)) {
			ok.setText(rightTitle);
		}
		final JSONObject returnjson = new JSONObject();
		final JSONObject returnedValue = new JSONObject();
		try {
			returnjson.put("typeMessage",typeMessage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				agree = "1";
				try {
					returnedValue.put("agree",agree);
					// returnedValue is put as a string, so the page receives nested JSON text
					// rather than a nested object.
					returnjson.put("returnedValue",returnedValue.toString());
					jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				agree = "0";
				String workgroup_id = getJsonString(extraneousInformation, "workgroup_id");
				selOne(workgroup_id);
			}
		});
	}

	/**
	 * Single-choice picker for the popup's OK button, using request code 13 and excluding only the
	 * current user. When groupid is empty, groupinfo keeps its earlier value.
	 */
	private void selOne(String groupid){
		PreferenceUtil.putString2(mContext, "tipofnoperson", "审批人");
		Intent intent = new Intent(this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 1);
		intent.putExtra("choiceType", 1);
		ArrayList<String> filterUidList = new ArrayList<String>(1);
		filterUidList.add(getCurrentUser().getId());
		intent.putStringArrayListExtra("filterUidList", filterUidList);
		if(!isNull(groupid)){
			groupinfo = GroupListDBClient.get(this).select(groupid, getCurrentUser().getId());
			intent.putExtra("groupinfo", groupinfo);
		}
		startActivityForResult(intent, 13);
	}

	/**
	 * Multi-choice picker (request 11) with the current user excluded and the page's already
	 * chosen ids and users passed in. The group goes into a local variable, so the groupinfo field
	 * is left unchanged.
	 */
	private void selMany( String groupid, ArrayList<String> haved_ids, ArrayList<SimpleUser> userselList){
		PreferenceUtil.putString2(mContext, "tipofnoperson", "抄送人");
		Group groupinfo = GroupListDBClient.get(mContext).select(groupid, getCurrentUser().getId());
		Intent intent = new Intent(this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 2);
		intent.putExtra("choiceType", 2);
		intent.putExtra("groupinfo", groupinfo);
		ArrayList<String> filterUidList = new ArrayList<String>(1);
		filterUidList.add(getCurrentUser().getId());
		intent.putStringArrayListExtra("filterUidList", filterUidList);
		intent.putStringArrayListExtra("haved_ids", haved_ids);
		intent.putExtra("userselList", userselList);
		startActivityForResult(intent, 11);
	}

	/**
	 * Handles the three picker request codes. A null data intent or an empty selection sends
	 * nothing to the page for that call.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 11){
			if(data == null){
				return;
			}
			JSONArray arr_inner2 = new JSONArray();
			ArrayList<SimpleUser> dataSelMember = data.getParcelableArrayListExtra("add_users");
			if(dataSelMember != null && dataSelMember.size() > 0){
				for(int i = 0;i<dataSelMember.size();i++){
					SimpleUser simpleUser = dataSelMember.get(i);
					String personId = simpleUser.getClient_id();
					String personName = simpleUser.getNickname();
					// The first note_names entry with the same uid supplies the name. Example: a
					// pick of client_id 7 with nickname A and a note entry for uid 7 named B
					// yields [{"personName":"B","personId":"7"}].
					if (note_names != null && note_names.size() > 0) {
						for (NoteName noteName : note_names) {
							if (noteName.getuid().equals(personId)) {
								personName = noteName.getnote_name();
								break;
							}

						}
					}
					JSONObject obj = new JSONObject();
					try {
						obj.put("personName", personName);
						obj.put("personId", personId);
						arr_inner2.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String jsonStr = arr_inner2.toString();
				jsApi.getCompleteHandler_chooseManyPersons().complete(jsonStr);
			}
		}

		if(requestCode == 12){
			if(data == null){
				return;
			}
			ArrayList<SimpleUser> dataSelMember = data.getParcelableArrayListExtra("add_users");
			if(dataSelMember != null && dataSelMember.size() > 0){

				// Only the first selected user is used, even if the picker returns more.
				SimpleUser simpleUser = dataSelMember.get(0);
				String personId = simpleUser.getClient_id();
				String personName = simpleUser.getNickname();
				if (note_names != null && note_names.size() > 0) {
					for (NoteName noteName : note_names) {
						if (noteName.getuid().equals(personId)) {
							personName = noteName.getnote_name();
							break;
						}

					}
				}
				JSONArray arr_inner = new JSONArray();
				JSONObject obj = new JSONObject();
				JSONObject obj_groupinfo = new JSONObject();
				try {
					obj.put("personName", personName);
					obj.put("personId", personId);
					// groupinfo comes from the last three-argument selOne call. When it is null,
					// the second array element is an empty object, so the page still gets two
					// elements.
					if(groupinfo != null ){
						String groupid = groupinfo.getGroup_id();
						String groupName = groupinfo.getShort_name();
						if(isNull(groupName)){
							groupName = groupinfo.getNickname();
						}
						obj_groupinfo.put("teamName", groupName);
						obj_groupinfo.put("workgroup_id", groupid);
					}
					arr_inner.put(obj);
					arr_inner.put(obj_groupinfo);	//组的名字id
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String jsonStr = arr_inner.toString();
				jsApi.getCompleteHandler_chooseSomeone().complete(jsonStr);
			}
		}

		if(requestCode == 13){
			if(data == null){
				return;
			}
			ArrayList<SimpleUser> dataSelMember = data.getParcelableArrayListExtra("add_users");
			if(dataSelMember == null || dataSelMember.isEmpty()){
				return;
			}
			// Closes the popup that its OK button left open.
			if(dlg != null){
				dlg.dismiss();
			}

			JSONObject jObject=new JSONObject();
			JSONObject jObject0=null;
			try {
				jObject0 = new JSONObject();
				jObject.put("typeMessage",typeMessage);
				jObject0.put("agree",agree);
				// The first picked user's client id is sent as receive_uid, together with the
				// agree value the popup set (0 after OK).
				jObject0.put("receive_uid",dataSelMember.get(0).getClient_id());	//转审人
				jObject.put("returnedValue",jObject0.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsApi.getCompleteHandler_h5UniversalPopup().complete(jObject.toString());

		}
	}

	/**
	 * Confirmation dialog with a message from the page. Each button dismisses it and completes the
	 * bridge call with the literal string ok or cancel. A missing message key leaves the text
	 * unset.
	 */
	private void revocationTransferDialog(JSONObject readableArray) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window dlgwindow = dlg.getWindow();
		dlgwindow.setWindowAnimations(R.style.dialog_style);
		dlgwindow.setContentView(R.layout.dialog_my);

		TextView dlgtitle = (TextView) dlgwindow.findViewById(R.id.title);
		TextView message = (TextView) dlgwindow.findViewById(R.id.msg);
		// The title is cleared, so only the message is shown.
		dlgtitle.setText("");
		try {
			message.setText(readableArray.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView cancel = (TextView) dlgwindow.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("cancel");
			}
		});
		TextView ok = (TextView) dlgwindow.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("ok");
			}
		});
	}

	/**
	 * title and left are dereferenced here, so findView must have run first. A title extra shown
	 * here is then kept by setTitleFromH5.
	 */
	@Override
	protected void setListener() {
		if(!isNull(titleStr)){
			title.setText(titleStr);
		}
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title bar's left button takes the same path as the back key.
				onKeyBack();//关闭当前activity
			}
		});
	}

	/**
	 * Shows the guide only when approve_status is -1 and the showapprovedetialguide preference is
	 * not yet set, and never when approvetype is 9.
	 */
	private void showGuideDialog() {
		if("9".equals(approvetype)){
			return;
		}
		if(!isNull(approve_status)
				&& approve_status.equals("-1")
				&& !PreferenceUtil.getBoolean2(mContext, "showapprovedetialguide")){

			showDetialGuideDialog();
		}
	}

	/**
	 * After the base handling, a fixed title replaces whatever the page may have set.
	 */
	@Override
	protected void loadUrlFailed() {
		super.loadUrlFailed();
		title.setText("审批详情");
	}

	/**
	 * Unregisters the reload receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( null != broadcastManager ){
			broadcastManager.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Falls back to a fixed common-details page when url is null. Otherwise it loads the current
	 * url, which the receiver and changeUrlAndReload may have replaced.
	 */
	@Override
	protected void reloadUrl() {
		String url2 = url==null?"http://203.0.113.10:8008/groupa/dingdinghtml/common/my_common_the_details.html":url;
		loadUrl(url2);
	}

	/**
	 * Only the first resume does work. When approve_id is set and not -1, unread task messages are
	 * deleted and a local read broadcast carries approve_id, plus copy_from_uid when isvaild
	 * accepts it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!first_cleanedmsg){
			first_cleanedmsg = true;
			if(!isNull(approve_id) && !"-1".equals(approve_id)){
				clearunreadnum();
				Intent intent_t = new Intent();
				intent_t.setAction("org.lanvavo.dingwork.work.msg.read");
				intent_t.putExtra("approve_id", approve_id);
				if(isvaild(copy_from_uid)){
					intent_t.putExtra("copy_from_uid", copy_from_uid);
				}
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent_t);
			}
		}
	}

	/**
	 * 清理消息
	 */
	private void clearunreadnum(){
		// Fetches up to 200 latest messages of the task_message SYSTEM conversation. It deletes
		// those whose TextMessage extra JSON has category 6, workid equal to approve_id and a
		// matching copy_from_uid. onError does nothing.
		final RongIMClient.ResultCallback getnewscallback = new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> uiconversation) {
				if(null != uiconversation && uiconversation.size() > 0){
					ArrayList<Integer> msg_ids = new ArrayList<Integer>();
					for(Message message : uiconversation ){
						MessageContent msgconten = message.getContent();
						JSONObject json_extra = null;
						// Messages that are not text, or whose extra is not valid JSON, leave
						// json_extra null and are skipped.
						if(msgconten instanceof TextMessage){
							TextMessage textMessage = (TextMessage)msgconten;
							String extra = textMessage.getExtra();
							try{
								json_extra = new  JSONObject(extra);
							}catch (Exception e){
								json_extra = null;
							}
						}
						if(null == json_extra){
							continue;
						}
						// A nonzero int category is turned into text; otherwise the value is read
						// as a string.
						int temp_category = BaseUtil.jsonget_int(json_extra, "category");
						String category = "";
						if ( temp_category != 0 ){
							category = String.valueOf(temp_category);
						}else{
							category = BaseUtil.jsonget_str(json_extra, "category");
						}
						if(!"6".equals(category)){
							continue;
						}

						String workid = BaseUtil.jsonget_str(json_extra, "workid");
						String copy_from_uidc = BaseUtil.jsonget_str(json_extra, "copy_from_uid");
						// approve_id is not null here, because onResume checks it before calling
						// this method.
						if(approve_id.equals(workid)){
							//copy_from_uidc 和 copy_from_uid 都有值 则必须远程也一样才算相同；copy_from_uid 无值  那么远程copy_from_uid就不能有值
							boolean equal = false;//是否应该删除的标志
							// Example: local 15 and remote 15 delete; local 15 and remote 16 keep;
							// local 0 or empty with remote empty or 0 delete; local empty with
							// remote 15 keep.
							if(isvaild(copy_from_uid)){
								equal = copy_from_uid.equals(copy_from_uidc);
							}else{
								equal = !isvaild(copy_from_uidc);
							}
							if(equal){
								msg_ids.add(message.getMessageId());
							}

						}
					}
					if(msg_ids.size() > 0){
						// Copied into an int array because deleteMessages takes int[].
						int[] msg_ids_t = new int[msg_ids.size()];
						int n = 0;
						for(int id : msg_ids){
							msg_ids_t[n++] = id;
						}
						del_msgs(msg_ids_t);
					}
					log_w("approve read finish");
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		};
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM ,"task_message", 200 , getnewscallback);
	}


	/**
	 * Deletes with a null callback, so the outcome is not observed. msgcleaned is set as soon as
	 * the request is issued.
	 */
	private void del_msgs(int[] ids){
		RongIM.getInstance().deleteMessages(ids, null);
		msgcleaned = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Single-choice picker for chooseSomeone (request 12). It excludes the current user and
	 * post_uid and passes canchooselist. groupinfo is reset first, so an empty groupid leaves it
	 * null for the request-12 reply.
	 */
	private void selOne(String groupid, String uid, ArrayList<String> havedselids){
		PreferenceUtil.putString2(mContext, "tipofnoperson", "审批人");
		Intent intent = new Intent(this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 1);
		intent.putExtra("choiceType", 1);
		ArrayList<String> filterUidList = new ArrayList<String>(1);
		filterUidList.add(getCurrentUser().getId());
		if(!isNull(uid)){
			filterUidList.add(uid);
		}
		intent.putStringArrayListExtra("filterUidList", filterUidList);
		groupinfo = null;
		if(!isNull(groupid)){
			groupinfo = GroupListDBClient.get(this).select(groupid, getCurrentUser().getId());
			intent.putExtra("groupinfo", groupinfo);
		}
		intent.putStringArrayListExtra("canchooselist", havedselids);
		startActivityForResult(intent, 12);
	}

	/**
	 * Null or empty values (as isNull reports them) and the literal 0 all count as no uid. This
	 * matches getExras, which sends 0 when there is no copy uid.
	 */
	private boolean isvaild(String uid){
		if(isNull(uid)){
			return false;
		}else{
			if("0".equals(uid)){
				return false;
			}
			return true;
		}
	}

	/**
	 * 显示审批详情引导提示
	 */
	private void showDetialGuideDialog(){
		// Overlays a full-screen guide on the decor view; -1 is MATCH_PARENT for both sizes.
		// Tapping the first image shows the second. Tapping the second hides it and stores the
		// flag that stops showGuideDialog from showing the guide again. The inflated layout stays
		// attached; only its images are hidden.
		LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.guide_approve_detail, null);
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            FrameLayout ac = ((FrameLayout)decorView);
            ac.addView(view, new FrameLayout.LayoutParams(-1, -1));
            ac.bringChildToFront(view);
        }
        final ImageView guide1 = (ImageView) view.findViewById(R.id.imageview1);
        final ImageView guide2 = (ImageView) view.findViewById(R.id.imageview2);

        guide1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guide1.setVisibility(View.GONE);
				guide2.setVisibility(View.VISIBLE);

			}
		});
        guide2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				guide2.setVisibility(View.GONE);
				PreferenceUtil.putBoolean2(mContext, "showapprovedetialguide", true);
			}
		});
	}

	/**
	 * Before calling the base class, reads approve_type from the infor object of a request-2000
	 * reply, only while approvetype is unset and the page came from an approval id. A parse error
	 * leaves approvetype null, so a later reply can still set it.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result){

		if(approvetype == null && bapprove_detail  ){
			if(request.getId() == 2000){
				String jsonString = result.getJsonString();

				try {
					JSONObject jObject = new JSONObject(jsonString);
					if(jObject.has("infor")){
						JSONObject inforobj = jObject.getJSONObject("infor");
						if(inforobj != null && inforobj.has("approve_type") ){
							approvetype = inforobj.getString("approve_type");
						}
					}
				} catch (JSONException e) {
				}

			}
		}
		super.callBackForServerSucess(request, result);
	}

}
