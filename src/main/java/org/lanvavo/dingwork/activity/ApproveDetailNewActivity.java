package org.lanvavo.dingwork.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.selectuser.SelUserDataHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingwork.BaseResult;
import org.lanvavo.dingwork.R;
import org.lanvavo.dingwork.approve.activity.ApproveSelCompanyActivity;
import org.lanvavo.dingwork.approve.data.ApproveGroup;
import org.lanvavo.dingwork.db.AllUserDBClient;
import org.lanvavo.dingwork.db.GroupListDBClient;
import org.lanvavo.dingwork.entity.Group;
import org.lanvavo.dingwork.entity.NoteName;
import org.lanvavo.dingwork.entity.OneUser;
import org.lanvavo.dingwork.entity.SimpleUser;
import org.lanvavo.dingwork.rongIM.widget.provider.ApproveInviteContentEx;
import org.lanvavo.dingwork.rongIM.widget.provider.ApproveMessageContentEx;
import org.lanvavo.dingwork.util.BaseUtil;
import org.lanvavo.dingwork.util.H5UrlFactory;
import org.lanvavo.dingwork.util.StringUtil;

import rx.functions.Action1;
import xtom.frame.ActivityRegistry;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Logger;
import xtom.frame.util.PreferenceUtil;
import xtom.frame.util.ToastUtil;

/**
 * Approval detail page hosted in a web view. H5 bridge calls open pickers and dialogs here. Picker
 * results go back through the matching jsApi completion handler, keyed by request code: 11 for
 * copy-to, 12 for transfer, 13 for the universal popup, 88 for the invite and 89 for approver
 * selection.
 */
public class ApproveDetailNewActivity extends CommonWebActivity {
	private ImageButton left;
	private TextView title;

	private String approve_id;
	private String approve_number;//申请编号
	private String approve_status;
	private String copy_from_uid;
	private boolean from_widget, from_notification, from_todo,from_send;
	private boolean isFromHistory;//是否从h5历史审批页跳转过来
	private int user_status;
	
	private SimpleUser invite_seluser;
	private String titleStr;
	private AlertDialog dlg;
	private boolean first_cleanedmsg = false,msgcleaned = false;
	private String from = "";
	private Group groupinfo ;
	private ArrayList<String> filterUidList_approve;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	private long sel_companys_time;
	private String agree = "0", typeMessage;
	private AllUserDBClient allUserDBClient;//员工表
	private ArrayList<NoteName> note_names;
	private boolean bapprove_detail = false;

	private String approvetype =null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The upload category is the literal "6", the same literal clearunreadnum matches as the
		// message category.
		this.uploadFileCategory = "6";
		allUserDBClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		note_names = getApplicationContext().getnote_names();

		// from is read from the intent in getExras. The close broadcast goes out only when this
		// page was opened by SendApproveNewActivity.
		if(!isNull(from) && from.equals(SendApproveNewActivity.class.getSimpleName())){
			sendCloseLastPageBroadcast();
		}
		// Registers the company-selection listener used by the grouptype "2" branch of
		// h5SelectApprover.
		setRxListen();
	}


	/**
	 * isfinish controls navigation and defaults to "1" when absent. "0" opens a new page and keeps
	 * this one, "1" opens a new detail page and finishes this one, and "2" broadcasts a reload and
	 * then finishes. Any other value does nothing.
	 */
	@Override
	protected void h5openWebView(JSONObject jsonObject) {
		try {
			String url = jsonObject.getString("url");
			String isfinish;
			if(jsonObject.has("isfinish")){
				isfinish = jsonObject.getString("isfinish");
			}
			else{
				isfinish = "1";
			}
			String fullUrl = H5UrlFactory.getH5ApproveFullHttpUrl(url);
			if(isfinish.equals("0")){//走，不关
				if(jsonObject.has("type") && jsonObject.getString("type").equals("1")){//去发起审批页新开
					Intent intent = new Intent(this,SendApproveNewActivity.class);
					intent.putExtra("weburl", fullUrl);
					intent.putExtra("from_todo", from_todo);
					startActivity(intent);
				}
				else{
					// The auto-deal page opens in a plain CommonWebActivity. The first group_id
					// query value is passed on, so "...automaticdeal.html?group_id=42" passes
					// "42". group_id stays null when the parameter is absent.
					if(fullUrl.contains("v8/auto/automaticdeal.html")){
						Intent infcolleagueint = new Intent(this, CommonWebActivity.class);
						String group_id = null;
						if(StringUtil.getQueryParams(fullUrl).containsKey("group_id")){
							group_id = StringUtil.getQueryParams(fullUrl).get("group_id").get(0);
						}
						infcolleagueint.putExtra("group_id", group_id);
						infcolleagueint.putExtra("weburl", fullUrl);
						startActivity(infcolleagueint);
					}
					else
						super.h5openWebView(jsonObject,ApproveDetailNewActivity.class,null);

				}
			}
			else{
				if(isfinish.equals("1")){//新开，关
					Intent intent = new Intent(this,ApproveDetailNewActivity.class);
					intent.putExtra("weburl", fullUrl);
					startActivity(intent);
					finish();
				}
				else if(isfinish.equals("2")){//通知刷新后关闭
					// The reload broadcast carries the raw url from H5, not fullUrl.
					sendReloadUrlBroadcast(url);
					// Finishing waits 500 ms after the broadcast. The title view only serves as
					// the handler to post on, so findView must already have run.
					title.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 500);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void closeCurrentActivity() {//	h5ReturnPage 使用的
		finish();
	}

	@Override
	protected boolean onKeyBack() {
		checkfinish();
		return true;
	}

	/**
	 * Opened from a widget or notification with an approval id and no FirstPageActivity alive,
	 * back starts the first page before finishing, so the task is not left empty.
	 */
	private void checkfinish() {
		if(!TextUtils.isEmpty(approve_id) &&(from_widget || from_notification) && ActivityRegistry.findActivity(FirstPageActivity.class) == null){
			Intent intent = new Intent(mContext,FirstPageActivity.class);
			startActivity(intent);
			finish();
		}
		else finish();
	}

	@Override
	protected void changeUrlAndReload(JSONObject jsonObject) {
		String url ;
		try {
			url = jsonObject.getString("url");
			// reloadUrl only asks H5 to reload through "h5ReloadUrl"; this.url is updated for the
			// base class. A missing "url" key is silently ignored.
			this.url = url;
			reloadUrl();
		} catch (JSONException e) {}
	}

	@Override
	protected void getExras() {
		url = getIntent().getStringExtra("weburl");
		titleStr = getIntent().getStringExtra("title");
		from_todo = getIntent().getBooleanExtra("from_todo", false);
		from_send = getIntent().getBooleanExtra("from_send", false);
		user_status = getIntent().getIntExtra("user_status", -1);
		isFromHistory = getIntent().getBooleanExtra("isFromHistory", false);

		// getIntExtra defaults to 0, so 0 means "not passed as int" and the string extra is used
		// instead. An int extra of 123 becomes "123".
		int approve_id1= getIntent().getIntExtra("approve_id", 0);
		if(approve_id1!=0){
			approve_id = String.valueOf(approve_id1);
		}else approve_id = getIntent().getStringExtra("approve_id");
		
		// True only when the caller passed no weburl, meaning the page was opened by approval id.
		// This gates the approve_type read in callBackForServerSucess.
		if(isNull(url))bapprove_detail = true;
		copy_from_uid = getIntent().getStringExtra("copy_from_uid");
		if(!TextUtils.isEmpty(approve_id)){
			if (isFromHistory) {
				approve_number = getIntent().getStringExtra("approve_number");
				// History entries without an approval number fall back to an older fixed URL
				// format, keyed only by apprid.
				if (TextUtils.isEmpty(approve_number)) {//没有审批编号的情况，采用id拼接旧版的审批详情
					url = "https://web.approve-host.example/new_approval/v2/#/applydetail?apprid="+ approve_id;
				}else {
					url = H5UrlFactory.getH5ApproveFullHttpUrl("applydetail?apprid=" + approve_id);
				}
			}else{
				url = H5UrlFactory.getH5ApproveFullHttpUrl("applydetail?apprid="+ approve_id);
			}
		}
		// from_todo is appended once, with "?" or "&" as needed. "applydetail?apprid=5" becomes
		// "applydetail?apprid=5&from_todo=1".
		if (!url.contains("from_todo")) {
			if (from_todo) {
				url += (url.contains("?") ? "&" : "?") + "from_todo=1";
			}
		}
		// This always uses "&", so it assumes url already has a query string.
		// "applydetail?apprid=5" becomes "applydetail?apprid=5&from=mine_faqi".
		if(from_send)url +="&from=mine_faqi";
		from_widget = getIntent().getBooleanExtra("from_widget", false);
		from_notification = getIntent().getBooleanExtra("from_notification", false);
		approve_status = getIntent().getStringExtra("approve_status");
		from = getIntent().getStringExtra("from");
		super.getExras();
	}
	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		
	}

	@Override
	protected void setTitleFromH5(String title) {
		// The H5 page title is shown only when no title extra was passed; an explicit title wins.
		if(true == isNull(titleStr)) {
			this.title.setText(title);
		}
	}

	@Override
	public void otherMothdForH5(String methodName, JSONObject jsonObject) {
		// The selones uids are sent as haved_ids, and each choosed personId is looked up in the
		// employee table to preselect that user. Fields that are not arrays are ignored. A missing
		// groupid throws, and no picker opens.
		if ("chooseManyPersons".equals(methodName)) {// 抄送给谁
			try {
				String groupid = jsonObject.getString("groupid");
				ArrayList<String> exuid = new ArrayList<String>();
				if (jsonObject.has("selones")) {
					Object obj = jsonObject.get("selones");
					if (obj instanceof JSONArray) {
						JSONArray jsonArr = (JSONArray) obj;
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String uid = jsonObj.getString("uid");
							exuid.add(uid);
						}
					}
				}
				ArrayList<SimpleUser> choosed = new ArrayList<SimpleUser>();
				if (jsonObject.has("choosed")) {
					Object obj = jsonObject.get("choosed");
					if (obj instanceof JSONArray) {
						JSONArray jsonArr = (JSONArray) obj;
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							String uid = get(jsonObj, "personId");
							OneUser oneUser=allUserDBClient.getOnesUer(getCurrentUser().getId(), uid);
							SimpleUser simpleUser=new SimpleUser(oneUser);
							choosed.add(simpleUser);
						}
					}
				}
				selMany(groupid, exuid, choosed);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("chooseSomeone".equals(methodName)) {// 转交给谁,返回给H5选中人的信息
			try {
				String groupid = "";
				if (jsonObject.has("groupid"))
					groupid = jsonObject.getString("groupid");

				String post_uid = "";
				if (jsonObject.has("post_uid"))
					post_uid = jsonObject.getString("post_uid");

				ArrayList<String> canchooselist = new ArrayList<String>();
				if (jsonObject.has("canchooselist")) {
					Object obj = jsonObject.get("canchooselist");
					if (obj instanceof JSONArray) {
						JSONArray jsonArr = (JSONArray) obj;
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							canchooselist.add(get(jsonObj, "uid"));
						}
					}
				}
				selOne(groupid, post_uid,canchooselist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}  else if ("h5RevocationTransferDialog".equals(methodName)) {
			revocationTransferDialog(jsonObject);
		}  else if ("h5CloseQuestionnaire".equals(methodName)) {
			finish();
		} else if("h5ApproveNoPurchaseAlert".equals(methodName)) {
			h5ApproveNoPurchaseAlert(jsonObject);
		}else if ("h5SelectApprover".equals(methodName)) {// 选择审批人
			try {
				String tid = "";
				if (jsonObject.has("tid"))
					tid = jsonObject.getString("tid");
				if (this.groupinfo == null) {
					GroupListDBClient g = GroupListDBClient.get(mContext);
					this.groupinfo = g.select(tid, getCurrentUser().getId());
				}
				// These selected ids are passed on as filterUidList, not as a choosable list.
				ArrayList<String> canchooselist = new ArrayList<String>(1);
				if (jsonObject.has("selected")) {
					Object obj = jsonObject.get("selected");
					if (obj instanceof JSONArray) {
						JSONArray jsonArr = (JSONArray) obj;
						for (int i = 0; i < jsonArr.length(); i++) {
							String uid = jsonArr.getString(i);//注意，这里不是取uid,取的是"selected"里面的字符串
							if(!isNull(uid))canchooselist.add(uid);
						}
					}
				}
                String grouptype = null;
                if (jsonObject.has("grouptype")) {
                    grouptype = jsonObject.getString("grouptype");
                }

                // A missing "type" throws here, which lands in the catch above. Only "1" and "2"
                // change the empty-picker hint.
                String type = jsonObject.getString("type");
                if("1".equals(type)){
                    PreferenceUtil.putString2(mContext, "tipofnoperson", "审批人");
                }
                else if("2".equals(type)){
                    PreferenceUtil.putString2(mContext, "tipofnoperson", "转呈人");
                }

                if("2".equals(grouptype)){//grouptype==2需要先选择企业
                    Intent intent = new Intent(mContext, ApproveSelCompanyActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("tid", Integer.valueOf(tid));
                    intent.putExtra("from", "approve_detail");
                    // The timestamp pairs this request with the rx event; events carrying any
                    // other time are ignored in setRxListen.
                    sel_companys_time = System.currentTimeMillis();
                    intent.putExtra("seltime", sel_companys_time);
                    startActivity(intent);
                    // Kept for the rx listener, which opens the member picker after a company is
                    // chosen.
                    filterUidList_approve = canchooselist;
                }
				else{
                    selOne(canchooselist);
                }
			} catch (Exception e) {
			}
		}else if ("h5ApproveUrge".equals(methodName)) {
			h5ApproveUrge(jsonObject);
		} else if ("h5DeleteAppoval".equals(methodName)) {
			h5DeleteAppoval(jsonObject);
		} else {
			super.otherMothdForH5(methodName, jsonObject);
		}
	}

	/**
	 *选人，抄送
	 */
	private void selMany(String bstart, ArrayList<String> canchooselist, ArrayList<SimpleUser> chooesd){
		if(false == isNull(bstart)){
			try{
				if (this.groupinfo == null) {
					GroupListDBClient g = GroupListDBClient.get(mContext);
					this.groupinfo = g.select(bstart, getCurrentUser().getId());
				}
			}
			catch(Exception e){
			}
		}
		Intent intent = new Intent(mContext, SelUserActivity.class);
		// The upper limit on how many people can be chosen for copy-to.
		intent.putExtra("maxnum", 2000);
		intent.putExtra("sel_group", false);
		intent.putExtra("force_multisel", true);
		intent.putExtra("bottom_in_out", false);
		intent.putExtra("showOnlyNumber", true);
		intent.putExtra("approve_cc", true);

		if(chooesd!=null && chooesd.size()>0){
			intent.putParcelableArrayListExtra("userselList", chooesd);
		}

		if(canchooselist!=null && canchooselist.size()>0){
			intent.putStringArrayListExtra("haved_ids", canchooselist);
		}

		if(this.groupinfo != null)intent.putExtra("titlestr", this.groupinfo.getShort_nameOrNick_name());
		startActivityForResult(intent, 11);
		rightInLeftOut();
		// Group members load in the background after the picker starts, and SelUserDataHolder is
		// filled in onPostExecute.
		new getAllUserTask().execute(bstart);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 11){		//抄送
			if(data == null)return;
			JSONArray jsonArr = new JSONArray();
			ArrayList<DdUser> sel_users = data.getParcelableArrayListExtra("sel_users");
			boolean sel_users_changed = false;
			if(sel_users != null && sel_users.size() > 0){
				for(DdUser d: sel_users){
					String uid = d.getUid();
					String nickname = d.getNickname();
					// A note name overrides the nickname, and the first match wins. The same rule
					// is repeated in the branches below.
					if(note_names != null && note_names.size()>0){
						for(NoteName n:note_names){
							if(n.getuid().equals(uid)){
								nickname = n.getnote_name();
								break;
							}
						}
					}

					JSONObject obj = new JSONObject();
					try {
						obj.put("personName", nickname);
						obj.put("personId", uid);
						jsonArr.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sel_users_changed = true;
				}
				// H5 is called back only when at least one user was picked. An empty selection
				// leaves its handler uncompleted.
				if(sel_users_changed){
					final String jsonstr = jsonArr.toString();
					jsApi.getCompleteHandler_chooseManyPersons().complete(jsonstr);
				}
			}
		}
		//转交
		if(requestCode==12){
			if(data==null)return;
			ArrayList<SimpleUser> users=data.getParcelableArrayListExtra("add_users");
			if(users!=null && users.size()>0){
				SimpleUser simpleUser=users.get(0);
				String uid = simpleUser.getClient_id();
				String nickname=simpleUser.getNickname();
				if(note_names != null && note_names.size()>0){
					for(NoteName n:note_names){
						if(n.getuid().equals(uid)){
							nickname = n.getnote_name();
							break;
						}
					}
				}
				// The H5 payload is [person, team]. The team object stays empty when groupinfo is
				// null, and teamName falls back to the group nickname when the short name is
				// empty.
				JSONArray jsonArr = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					obj.put("personName", nickname);
					obj.put("personId", uid);
					JSONObject obj2 = new JSONObject();
					if(groupinfo != null){
						String teamid = groupinfo.getGroup_id();
						String g_shralname = groupinfo.getShort_name();
						obj2.put("teamName", isNull(g_shralname)?groupinfo.getNickname():g_shralname);
						obj2.put("workgroup_id", teamid);
					}
					jsonArr.put(obj);
					jsonArr.put(obj2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String jsonstr = jsonArr.toString();
				jsApi.getCompleteHandler_chooseSomeone().complete(jsonstr);
			}
		}
		// dlg here is whichever dialog was assigned last. returnedValue is a JSON string nested
		// inside the outer object, for example
		// {"typeMessage":...,"returnedValue":"{\"agree\":\"0\",\"receive_uid\":\"...\"}"}.
		if(requestCode==13){
			if(data==null)return;
			ArrayList<SimpleUser> users=data.getParcelableArrayListExtra("add_users");
			dlg.dismiss();
			JSONObject jsonObjAll = new JSONObject();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObjAll.put("typeMessage", typeMessage);
				jsonObj.put("agree", agree);
				jsonObj.put("receive_uid", users.get(0).getClient_id());
				jsonObjAll.put("returnedValue", jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsApi.getCompleteHandler_h5UniversalPopup().complete(jsonObjAll.toString());
		}
		if(requestCode==88){
			if(data==null)return;
			ArrayList<SimpleUser> users=data.getParcelableArrayListExtra("add_users");
			if(users!=null && users.size()>0){
				SimpleUser simpleUser=users.get(0);
				// The picked user is kept for sendChatMsg, which runs only if the confirm dialog's
				// second button is tapped.
				invite_seluser = simpleUser;
				String uid = simpleUser.getClient_id();
				String nickname=simpleUser.getNickname();
				String msg;
				if(note_names != null && note_names.size()>0){
					for(NoteName n:note_names){
						if(n.getuid().equals(uid)){
							nickname = n.getnote_name();
							break;
						}
					}
				}
				msg = "确定邀请" + nickname + "开通审批服务？";
				ConfirmDialog invitedialog = new ConfirmDialog(this, msg, null, "取消", "确定",
						0xFF8A8A8A, 0xFF2DC4B9, false, inviteDialogInterface);
				invitedialog.show();
			}
		}

		if(requestCode == 89){
			if(data == null)return;
			ArrayList<SimpleUser> users=data.getParcelableArrayListExtra("add_users");
			// A group chosen in SelGroupActivity arrives with the result and is kept only when
			// none was known before.
			if(groupinfo == null){
				Group g = data.getParcelableExtra("groupinfo");
				this.groupinfo = g;
			}

			if(users!=null && users.size()>0){
				SimpleUser simpleUser=users.get(0);
				String uid = simpleUser.getClient_id();
				String nickname=simpleUser.getNickname();
				if(note_names != null && note_names.size()>0){
					for(NoteName n:note_names){
						if(n.getuid().equals(uid)){
							nickname = n.getnote_name();
							break;
						}
					}
				}

				JSONObject obj = new JSONObject();
				try {
					obj.put("name", nickname);
					obj.put("uid", uid);
					if(isNull(simpleUser.getAvatar())){
						obj.put("avatar", "");
					}
					else{
						// Relative avatar paths get a fixed host prefix, while full http(s) URLs
						// pass through unchanged.
						if(!simpleUser.getAvatar().startsWith("http")){
							obj.put("avatar", "https://avatars.oss-host.example/"+simpleUser.getAvatar());
						}
						else
							obj.put("avatar", simpleUser.getAvatar());
					}

					// avatar_word holds the last two characters of the nickname; "Alice" gives
					// "ce", and names of two characters or fewer are kept whole.
					String tmp = simpleUser.getNickname();
					int len = tmp.length();
					if(len > 2)tmp = tmp.substring(len-2);
					obj.put("avatar_word", tmp);

					// The color key is the first non-empty value of usercode, mobile and client
					// id, else "1". Its last character selects the color, so mobile "13800000007"
					// uses "7".
					tmp = simpleUser.getusercode();
					if(isNull(tmp))tmp = simpleUser.getmobile();
					if(isNull(tmp))tmp = simpleUser.getClient_id();
					if(isNull(tmp))tmp = "1";

					String s = tmp.substring(tmp.length()-1);
					obj.put("color", BaseUtil.getAvatarColor(s));
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				final String jsonstr = obj.toString();
				jsApi.getCompleteHandler_h5SelectApprover().complete(jsonstr);
			}
		}
	}

	/**
	 * For AlertDialog the content view must be set after show(), which is why show comes first. H5
	 * receives "cancel" or "ok", and a missing message leaves the text blank.
	 */
	private void revocationTransferDialog(JSONObject jsonObject) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口里的内容
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);
		// 设置文字、按钮监听
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		title.setText("");
		try {
			msg.setText(jsonObject.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		TextView okTv = (TextView) window.findViewById(R.id.ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("cancel");
			}
		});
		okTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("ok");
			}
		});
	}

	@Override
	protected void setListener() {
		if(false == isNull(titleStr)) {
			title.setText(titleStr);
		}
		left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				onKeyBack();
            }
        });
	}
	/**
	 * The guide shows only for approve_status "-1", never for approve type "9", and only until the
	 * user has clicked through it once.
	 */
	private void showGuideDialog() {
        if("9".equals(approvetype)){//该审批类型不显示指导页
            return;
        }
		if(!isNull(approve_status) && approve_status.equals("-1") && PreferenceUtil.getBoolean2(mContext, "showapprovedetialguide") == false){
			showDetialGuideDialog();
		}
	}
	@Override
	protected void loadUrlFailed() {
		super.loadUrlFailed();
		title.setText("审批详情");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (null != broadcastManager) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void reloadUrl() {
		webView.callHandler("h5ReloadUrl", new Object[0], null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs once per activity instance. It clears unread approval messages and broadcasts
		// that the approval was read.
		if(!first_cleanedmsg){
			first_cleanedmsg = true;
			if(!isNull(approve_id) && !"-1".equals(approve_id)){
				clearunreadnum();
				Intent intent = new Intent();
				intent.setAction("org.lanvavo.dingwork.work.msg.read");
				intent.putExtra("approve_id", approve_id);
				// copy_from_uid is sent only when it is non-empty and not "0".
				if(isvaild(copy_from_uid))intent.putExtra("copy_from_uid", copy_from_uid);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}
	}
	/**
	 * Scans only the latest 200 SYSTEM messages of "task_message". Older matches stay, and errors
	 * are ignored.
	 */
	private void clearunreadnum(){
		RongIMClient.ResultCallback callback = new RongIMClient.ResultCallback<List<Message>>(){
			@Override
			public void onSuccess(List<Message> messages) {
				if(messages!=null && messages.size()>0){
					ArrayList<Integer> del_msgids = new ArrayList<Integer>();
					for (Message message : messages) {
						MessageContent content = message.getContent();
						JSONObject extraJson = null;
						if (content instanceof TextMessage) {
							TextMessage textMessage = (TextMessage) content; // 消息实体。
							String extra_content = textMessage.getExtra();
							try {
								extraJson = new JSONObject(extra_content);
							} catch (Exception e) {
							}
						}
						if(extraJson != null){
							int cate_i = BaseUtil.jsonget_int(extraJson, "category");
							// The category may arrive as a number or a string. An int of 0 falls
							// back to the string read, so both 6 and "6" match.
							String categorytype = cate_i!=0?String.valueOf(cate_i):BaseUtil.jsonget_str(extraJson, "category");
							if("6".equals(categorytype)){
								String wrk_id = BaseUtil.jsonget_str(extraJson,"workid");
								String copy_from_uid = BaseUtil.jsonget_str(extraJson,"copy_from_uid");
								// Messages are matched by workid against this page's approval id.
								if(approve_id.equals(wrk_id)){
									del_msgids.add(message.getMessageId());
								}
							}

						}
					}
					if(del_msgids.size()>0){
						int[] del_msgids_int = new int[del_msgids.size()];
						int i = 0;
						for(Integer del_msgid:del_msgids){
							del_msgids_int[i++] = del_msgid;
						}
						del_msgs(del_msgids_int);
					}
					log_w("approve read finish");
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
			}
		};

		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200 , callback );
	}
	private void del_msgs(int[] del_msgids_int) {
		// msgcleaned is set as soon as the delete is requested, since no callback is passed.
		RongIM.getInstance().deleteMessages(del_msgids_int, null);
		msgcleaned = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}
	private ConfirmDialog.ConfirmListener inviteDialogInterface =new ConfirmDialog.ConfirmListener() {
		@Override
		public void sel_button_2() {
			sendChatMsg();
		}
		@Override
		public void sel_button_1() {
		}
	};
	/**
	 * The current user and post_uid are always excluded from choice. Unlike h5SelectApprover,
	 * groupinfo is reloaded on every call with a group id. Results come back under 12.
	 */
	private void selOne(String bstart, String post_uid, ArrayList<String> canchooselist){
		PreferenceUtil.putString2(mContext, "tipofnoperson", "审批人");
		Intent intent = new Intent(this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 1);
		intent.putExtra("choiceType", 1);
		ArrayList<String> filterUidList = new ArrayList<String>(1);
		filterUidList.add(getCurrentUser().getId());
		if(false == isNull(post_uid)){
			filterUidList.add(post_uid);
		}
		intent.putStringArrayListExtra("filterUidList", filterUidList);
		if(false == isNull(bstart)){
			GroupListDBClient g = GroupListDBClient.get(this);
			this.groupinfo = g.select(bstart, getCurrentUser().getId());
			intent.putExtra("groupinfo", groupinfo);
		}

		intent.putStringArrayListExtra("canchooselist", canchooselist);
		startActivityForResult(intent, 12);

	}
	/**
	 * Empty values and "0" both count as absent.
	 */
	private boolean isvaild(String str){
		if(isNull(str))return false;
		if("0".equals(str))return false;
		return true;
	}
	/**
	 * The two-step overlay is attached over the whole decor view. The second tap hides it and
	 * stores the flag, so it never shows again.
	 */
	private void showDetialGuideDialog() {
		final LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.guide_approve_detail, null);
		View dv = ApproveDetailNewActivity.this.getWindow().peekDecorView();
		if (null != dv) {
			FrameLayout decorView = (FrameLayout)dv;
			android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			decorView.addView(view, params);
			decorView.bringChildToFront(view);
		}
		final ImageView img1 = (ImageView) view.findViewById(R.id.imageview1);
		final ImageView img2 = (ImageView) view.findViewById(R.id.imageview2);
		img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				img1.setVisibility(View.GONE);
				img2.setVisibility(View.VISIBLE);
			}
		});
		img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				img2.setVisibility(View.GONE);
				PreferenceUtil.putBoolean2(mContext, "showapprovedetialguide", true);
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResultobj) {
		// approve_type is read once, only from request 2000, and only for pages opened by id. The
		// result always reaches super.
		if(approvetype==null && bapprove_detail && request.getId()==2000){
			String dir_info = baseResultobj.getJsonString();
			try {
				JSONObject tem = new JSONObject(dir_info);
				if(tem.has("infor")){
					JSONObject infor = tem.getJSONObject("infor");
					if(infor!=null && infor.has("approve_type")){
						approvetype = infor.getString("approve_type");
					}
				}
			} catch (JSONException e) {
			}
		}
		super.callBackForServerSucess(request, baseResultobj);
	}
	private void h5ApproveNoPurchaseAlert(JSONObject jsonObject) {
		final String tid = getJsonString(jsonObject,"tid");

		// The dialog width is 72% of the screen, so 1080 px gives 777.
		int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.72F);

		dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		LayoutInflater inflater = getLayoutInflater();
		View content = inflater.inflate(R.layout.approve_dialog_notbuy, null);
		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(content, lp);
		TextView invite = (TextView) window.findViewById(R.id.button_1);
		TextView pay = (TextView) window.findViewById(R.id.button_2);
		TextView introduce = (TextView) window.findViewById(R.id.text1);
		View close = window.findViewById(R.id.closeimg);
		invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button clears dlg after dismissing.
				dlg.dismiss();
				dlg = null;
				gotoInvite(tid);
			}
		});
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg = null;
				gotoBuy(tid);
			}
		});
		introduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg = null;
				gotoIntroducePage(tid);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				dlg = null;
			}
		});
	}
	private void gotoBuy(String tid) {
		GroupListDBClient g = GroupListDBClient.get(this);
		this.groupinfo = g.select(tid, getCurrentUser().getId());
		String url = H5UrlFactory.getH5ApproveFullHttpUrl("payway") + "?from=alert";
		Intent it = new Intent(this, ApproveBuyActivity.class);
		it.putExtra("weburl", url);
		it.putExtra("groupinfo", this.groupinfo);
		startActivity(it);
	}
	private void gotoIntroducePage(String tid) {
		GroupListDBClient g = GroupListDBClient.get(this);
		this.groupinfo = g.select(tid, getCurrentUser().getId());
		String url = H5UrlFactory.getH5ApproveFullHttpUrl("applyintro") + "?is_pay=0";
		Intent it = new Intent(this, CommonWebActivity.class);
		it.putExtra("weburl", url);
		it.putExtra("groupinfo", this.groupinfo);
		startActivity(it);
	}
	private void gotoInvite(String tid) {
		Intent intent = new Intent(this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 1);
		intent.putExtra("choiceType", 1);//仅仅选择一个人
		ArrayList<String> filterUidList = new ArrayList<String>(1);
		filterUidList.add(getCurrentUser().getId());
		intent.putStringArrayListExtra("filterUidList", filterUidList);
		if(false == isNull(tid)){
			GroupListDBClient g = GroupListDBClient.get(this);
			this.groupinfo = g.select(tid, getCurrentUser().getId());
			intent.putExtra("groupinfo", groupinfo);
		}
		startActivityForResult(intent, 88);
	}
	/**
	 * This relies on groupinfo and invite_seluser, set by gotoInvite and the request 88 result.
	 */
	private void sendChatMsg() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("groupid", groupinfo.getGroup_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String title = getCurrentUser().getNickname() + "邀请你开通审批服务";
		ApproveInviteContentEx mtext = ApproveInviteContentEx.obtain("", obj.toString());

		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                invite_seluser.getClient_id(), mtext, title, null, null, new RongIMClient.ResultCallback<Message>() {
					@Override
					public void onSuccess(Message message) {
						ToastUtil.showToast(mContext, "已发送");
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Logger.logDebug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
					}
				});
	}

	@Override
	protected void onH5StartGiveParams() {
	}
	/**
	 * Without a known group, the user first picks a group in SelGroupActivity. With one, the
	 * member picker is limited to that group. Both return under 89.
	 */
	public void selOne(ArrayList<String> canchooselist){
		if(groupinfo == null){
			Intent intent = new Intent(this, SelGroupActivity.class);
			intent.putExtra("fromtype", "choosegroupmember");
			intent.putExtra("noDepartment", true);
			startActivityForResult(intent, 89);
		}
		else{
			Intent intent = new Intent(this, SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 1);
			intent.putExtra("choiceType", 1);

			intent.putStringArrayListExtra("filterUidList", canchooselist);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("only_group", true);
			startActivityForResult(intent, 89);
		}
	}
	private void h5ApproveUrge(JSONObject jsonObject) {
		// receive_uid is comma-separated, and the same message goes to each id, so "12,34" means
		// two sends. The approve_id read here is not used.
		String approve_id = getJsonString(jsonObject,"approve_id");
		String receive_uids = getJsonString(jsonObject,"receive_uid");
		
		String title = getCurrentUser().getNickname() + "提醒你去处理TA的审批";
		ApproveMessageContentEx mtext = ApproveMessageContentEx.obtain(title, jsonObject.toString());

		String[] uids = receive_uids.split(",");
		final boolean[] succeed = new boolean[]{true};
		if(uids.length>0){
			for(int i=0;i<uids.length;i++){
				RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
	                    uids[i], mtext, title, null, null, new RongIMClient.ResultCallback<Message>() {
						@Override
						public void onSuccess(Message message) {
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
							Logger.logDebug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
							ToastUtil.showToast(mContext, "催办失败");
							succeed[0] = false;
						}
					});
			}
			if(succeed[0]){
				ToastUtil.showToast(mContext, "已催办");
			}
		}
	}
	/**
	 * The approval id must parse as an int; otherwise nothing is broadcast.
	 */
	private void h5DeleteAppoval(JSONObject jsonObject) {
		String approve_id1 = getJsonString(jsonObject,"approve_id");
		try{
			int id = Integer.parseInt(approve_id1);
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.dingwork.approve.delete");
			intent.putExtra("approve_id", id);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		} catch(Exception e){
			
		}
		
	}
	/**
	 * Loads one group's members for the copy-to picker. Users without a letter get one from their
	 * note name, else their nickname. The holder receives an empty group list.
	 */
	private class getAllUserTask extends AsyncTask<String, Void, Void> {
		private String myuid;
		private String groupid;
		private ArrayList<DdUser> dduserList = new ArrayList<DdUser>();

		@Override
		protected void onPreExecute() {
			myuid = getCurrentUser().getId();
		}

		@Override
		protected Void doInBackground(String... params) {
			this.groupid = params[0];
			AllUserDBClient client = AllUserDBClient.get(mContext, myuid);
			ArrayList<DdUser> groupUers;
			groupUers = client.getGroupUers_dd(myuid, this.groupid);
			this.dduserList = groupUers;
			if(groupUers != null && groupUers.size() > 0){
				for(DdUser dduser : this.dduserList){
					if(isNull(dduser.getLetter())){
						String tmp = !isNull(dduser.getNoteName())?dduser.getNoteName():dduser.getNickname();
						dduser.setLetter(BaseUtil.getLetter(tmp));
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ArrayList<DdGroup> groups = new ArrayList<DdGroup>();
			SelUserDataHolder.getInstance().setData(groups, dduserList);
		}

	}
	/**
	 * Handles the company picked after the grouptype "2" branch, then opens the member picker for
	 * it under request 89.
	 */
	private void setRxListen() {
		mRxManager.on("event_approve_sel_company", new Action1<Object>() {
			@Override
			public void call(Object object) {
				ApproveGroup group = (ApproveGroup) object;
				if(sel_companys_time > 0 && group.getTime() == sel_companys_time){
					Group g = new Group(group);
					Intent intent = new Intent(mContext, SelMemberFragmentActivity.class);
					intent.putExtra("list_type", 1);
					intent.putExtra("choiceType", 1);
					intent.putStringArrayListExtra("filterUidList", filterUidList_approve);
					intent.putExtra("groupinfo", g);
					intent.putExtra("only_group", true);
					startActivityForResult(intent, 89);
				}
			}
		});
	}
}
